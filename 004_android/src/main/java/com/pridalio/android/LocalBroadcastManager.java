package com.pridalio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Local broadcast manager to register for and send broadcasts of intents to local receivers
 * within the process. {@link LocalBroadcastManager#sendBroadcast(Intent)} returns {@code true}
 * if at least one receiver matched the intent.
 */
public class LocalBroadcastManager {

    /**
     * Also passed as the log tag to IntentFilter.match, not only to log().
     */
    private static final String TAG = "LocalBroadcastManager";

    private static final boolean DEBUG = false;

    private static final int MSG_EXEC_PENDING_BROADCASTS = 1;

    private static final Object sGlobalLock = new Object();

    private static LocalBroadcastManager sInstance;

    /**
     * @param context The application context
     * @return the singleton instance
     */
    @NonNull
    public static LocalBroadcastManager getInstance(@NonNull Context context) {
        // Creating and returning the instance under one lock means concurrent first calls all get
        // the same instance.
        synchronized (sGlobalLock) {
            if (sInstance == null) {
                // Holds the application context, not the caller's, so the process-wide instance
                // does not keep an Activity alive.
                sInstance = new LocalBroadcastManager(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    private final Context appContext;

    private final Handler handler;

    /**
     * Every receiver mapped to each filter it registered. Its monitor guards this map,
     * actionToEntries and pendingBroadcasts.
     */
    private final Map<BroadcastReceiver, ArrayList<IntentFilter>> receiverFilters;

    /**
     * Index from action to entries, so sendBroadcast only tests filters that list the intent's
     * action.
     */
    private final Map<String, ArrayList<ReceiverEntry>> actionToEntries;

    private final ArrayList<BroadcastRecord> pendingBroadcasts;

    private LocalBroadcastManager(@NonNull Context context) {
        receiverFilters = new HashMap<>();
        actionToEntries = new HashMap<>();
        pendingBroadcasts = new ArrayList<>();
        appContext = context;
        // Bound to the main looper, so asynchronous delivery always calls onReceive on the main
        // thread.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_EXEC_PENDING_BROADCASTS:
                        executePendingBroadcasts();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    /**
     * Registers the given {@code receiver} to receive broadcasts that passes test in given the
     * {@code filter}.
     *
     * @param receiver The receiver to receive broadcasts
     * @param filter   The filter used for testing broadcasts
     */
    public void registerReceiver(@NonNull BroadcastReceiver receiver,
            @SuppressWarnings("SameParameterValue") IntentFilter filter) {
        synchronized (receiverFilters) {
            // Registering the same receiver with the same filter twice adds two entries, and each
            // matching broadcast then reaches it twice.
            ReceiverEntry entry = new ReceiverEntry(filter, receiver);
            ArrayList<IntentFilter> filters = receiverFilters.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                receiverFilters.put(receiver, filters);
            }
            filters.add(filter);
            // A filter with no actions is still kept in receiverFilters, but it is never indexed
            // and so never matches.
            for (int i = 0; i < filter.countActions(); i++) {
                String action = filter.getAction(i);
                ArrayList<ReceiverEntry> entries = actionToEntries.get(action);
                if (entries == null) {
                    entries = new ArrayList<>(1);
                    actionToEntries.put(action, entries);
                }
                entries.add(entry);
            }
        }
    }

    /**
     * Unregisters the given {@code receiver} from receiving broadcasts.
     *
     * @param receiver The receiver to unregister
     */
    @SuppressWarnings("unused")
    public void unregisterReceiver(@NonNull BroadcastReceiver receiver) {
        synchronized (receiverFilters) {
            // Unregistering a receiver that is not registered is a no-op.
            ArrayList<IntentFilter> filters = receiverFilters.remove(receiver);
            if (filters == null) {
                return;
            }
            for (int i = 0; i < filters.size(); i++) {
                IntentFilter filter = filters.get(i);
                for (int j = 0; j < filter.countActions(); j++) {
                    String action = filter.getAction(j);
                    ArrayList<ReceiverEntry> receivers = actionToEntries.get(action);
                    if (receivers != null) {
                        for (int k = 0; k < receivers.size(); k++) {
                            // Identity comparison: an equal but distinct receiver object is not
                            // removed.
                            if (receivers.get(k).receiver == receiver) {
                                receivers.remove(k);
                                // Steps back so the element that shifted into slot k is checked
                                // too.
                                k--;
                            }
                        }
                        // Drops empty lists, so actionToEntries only holds actions with at least
                        // one entry.
                        if (receivers.size() <= 0) {
                            actionToEntries.remove(action);
                        }
                    }
                }
            }
        }
    }

    /**
     * Broadcasts the intent asynchronously to local receivers.
     *
     * @param intent The intent to broadcast
     * @return {@code true} if the intent was dispatched successfully.
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean sendBroadcast(@NonNull Intent intent) {
        synchronized (receiverFilters) {
            String action = intent.getAction();
            String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();

            final boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
            if (debug) {
                log("Resolving type " + type + " scheme " + scheme
                        + " of intent " + intent);
            }

            // A null action or an action nobody registered finds no list, and the method returns
            // false.
            ArrayList<ReceiverEntry> entries = actionToEntries.get(action);
            if (entries != null) {
                if (debug) {
                    log("Action list: " + entries);
                }

                ArrayList<ReceiverEntry> receivers = null;
                for (int i = 0; i < entries.size(); i++) {
                    ReceiverEntry receiverEntry = entries.get(i);
                    if (debug) {
                        log("Matching against filter " + receiverEntry.filter);
                    }

                    // The entry was already picked for this broadcast. This happens when one
                    // filter lists the same action more than once, and it prevents a double
                    // delivery.
                    if (receiverEntry.queued) {
                        if (debug) {
                            log("  Filter's target already added");
                        }
                        continue;
                    }

                    int match = receiverEntry.filter.match(action, type, scheme, data, categories,
                            TAG);
                    // A negative result is one of the NO_MATCH_* codes; zero or more is a match.
                    if (match >= 0) {
                        if (debug) {
                            log("  Filter matched!  match=0x" + Integer.toHexString(match));
                        }
                        if (receivers == null) {
                            receivers = new ArrayList<>();
                        }
                        receivers.add(receiverEntry);
                        receiverEntry.queued = true;
                    } else if (debug) {
                        String reason;
                        switch (match) {
                            case IntentFilter.NO_MATCH_TYPE:
                                reason = "type";
                                break;
                            case IntentFilter.NO_MATCH_DATA:
                                reason = "data";
                                break;
                            case IntentFilter.NO_MATCH_ACTION:
                                reason = "action";
                                break;
                            case IntentFilter.NO_MATCH_CATEGORY:
                                reason = "category";
                                break;
                            default:
                                reason = "unknown reason";
                                break;
                        }
                        log("  Filter did not match: " + reason);
                    }
                }

                // Clears the flags before the lock is released, so the next broadcast starts with
                // every entry unqueued.
                if (receivers != null) {
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).queued = false;
                    }
                    pendingBroadcasts.add(new BroadcastRecord(intent, receivers));
                    // At most one message is pending, because a single executePendingBroadcasts
                    // run drains every queued record.
                    if (!handler.hasMessages(MSG_EXEC_PENDING_BROADCASTS)) {
                        handler.sendEmptyMessage(MSG_EXEC_PENDING_BROADCASTS);
                    }
                    // true means matched and queued, not yet delivered.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Broadcasts the intent synchronously to local receivers.
     *
     * @param intent The intent to broadcast
     */
    @SuppressWarnings("unused")
    public void sendBroadcastSync(Intent intent) {
        // Drains the whole queue on the calling thread, including records queued earlier by other
        // callers. The main-thread message later finds an empty queue and returns.
        if (sendBroadcast(intent)) {
            executePendingBroadcasts();
        }
    }

    /**
     * Executes pending broadcasts with the pending {@code intent} and its {@code receivers}.
     */
    private void executePendingBroadcasts() {
        // Repeats until the queue is empty, so broadcasts sent from inside onReceive are delivered
        // in the same run.
        while (true) {
            final BroadcastRecord[] broadcasts;
            synchronized (receiverFilters) {
                final int N = pendingBroadcasts.size();
                if (N <= 0) {
                    return;
                }
                // Takes a snapshot and clears the queue under the lock, then calls receivers
                // outside it so other threads are not blocked during onReceive. A receiver
                // unregistered after the snapshot still gets the broadcasts in it.
                broadcasts = new BroadcastRecord[N];
                pendingBroadcasts.toArray(broadcasts);
                pendingBroadcasts.clear();
            }
            for (BroadcastRecord broadcastRecord : broadcasts) {
                for (int j = 0; j < broadcastRecord.receivers.size(); j++) {
                    BroadcastReceiver receiver = broadcastRecord.receivers.get(j).receiver;
                    receiver.onReceive(appContext, broadcastRecord.intent);
                }
            }
        }
    }

    /**
     * Represents a broadcast intent and list of {@link ReceiverEntry} that received this intent.
     */
    private static class BroadcastRecord {

        /**
         * The intent to broadcast.
         */
        final Intent intent;

        /**
         * The list of the {@link ReceiverEntry} to receive the {@link #intent}.
         */
        final ArrayList<ReceiverEntry> receivers;

        /**
         * Creates BroadcastRecord with the specified parameters.
         *
         * @param intent    The intent to broadcast
         * @param receivers The list of the {@link ReceiverEntry} to receive the {@link #intent}
         */
        BroadcastRecord(@NonNull Intent intent, @NonNull ArrayList<ReceiverEntry> receivers) {
            this.intent = intent;
            this.receivers = receivers;
        }
    }

    /**
     * Represents a {@link BroadcastReceiver} and its {@link IntentFilter}.
     */
    private static class ReceiverEntry {

        /**
         * The intent filter of the {@link #receiver}.
         */
        final IntentFilter filter;

        /**
         * The broadcast receiver that will get broadcast intents that match its intent filter.
         */
        final BroadcastReceiver receiver;

        /**
         * {@code true} if it has been queued to receive the {@link BroadcastRecord}.
         */
        boolean queued;

        /**
         * Creates ReceiverEntry with given <var>filter</var> and <var>receiver</var>.
         *
         * @param filter   The intent filter of the given <var>receiver</var>
         * @param receiver The broadcast receiver
         */
        ReceiverEntry(@NonNull IntentFilter filter, @NonNull BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }
    }

    /**
     * Logs the given <var>message</var>.
     */
    private static void log(String message) {
        ToastLog.v(TAG, message);
    }
}
