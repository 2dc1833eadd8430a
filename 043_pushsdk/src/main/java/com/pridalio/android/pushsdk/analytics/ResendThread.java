/*
 * Background worker that drains a queue of ResendTask objects, posting each body as JSON to its
 * collector endpoint. Each pass checks connectivity first: while offline it puts the task back in
 * the queue and waits. After five minutes offline it writes the queue back through ResendStorage
 * and stops. A failed send is saved to storage and reloaded once the in-memory queue empties, so
 * it is retried after a delay. A shutdown hook saves whatever is still queued.
 */
package com.pridalio.android.pushsdk.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.http.HttpExecutor;
import com.pridalio.android.pushsdk.http.HttpRequest;
import com.pridalio.android.pushsdk.http.HttpResponse;
import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.internal.audit.AnalyticsSendAudit;
import com.pridalio.android.pushsdk.internal.audit.AuditLogSender;
import com.pridalio.android.pushsdk.util.ConnectivityState;
import com.pridalio.android.pushsdk.util.JsonUtils;
import com.pridalio.android.pushsdk.util.UrlUtils;

import java.util.Date;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class ResendThread extends Thread {
    /**
     * Longest continuous offline period, counted from the first DISCONNECTED pass, before the
     * thread gives up and persists its queue.
     */
    private static final long RETRY_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(5L);
    private static final long DISCONNECTED_WAIT_SECONDS = 10L;
    private static final long RETRY_DELAY_SECONDS = 5L;
    /**
     * Equals 20, because toSeconds on a value already in seconds leaves it unchanged.
     */
    private static final long HTTP_TIMEOUT_SECONDS = TimeUnit.SECONDS.toSeconds(20L);

    private Queue<ResendTask> tasks;

    /**
     * Set true only when run begins, and set false on every exit path and by the shutdown hook;
     * ResendStorage reads it before starting another thread.
     */
    boolean running = false;

    private Context context;
    /**
     * Start of the current offline streak; it is null while connected or while the state is
     * unknown.
     */
    private Date disconnectedSince;

    ResendThread(@NonNull Context context, @NonNull Queue<ResendTask> tasks) {
        super("PushSdk-Analytics-ResendThread");
        this.context = context;
        this.tasks = tasks;
        // Each thread instance registers its own hook, and that hook captures this thread's queue.
        registerShutdownHook();
    }

    private boolean isRunning() {
        return running;
    }

    private void stopRunning() {
        running = false;
    }

    @Override
    public void run() {
        running = true;

        while (!isInterrupted() && isRunning()) {
            // Refilling from storage picks up tasks this thread saved after failed sends, and it
            // also consumes the file.
            if (tasks.size() <= 0) {
                tasks = ResendStorage.InstanceHolder.getInstance().loadTasks(this.context);
            }

            // An empty queue after the reload means nothing is pending in memory or on file, which
            // ends the loop.
            final ResendTask resendTask = tasks.poll();
            if (resendTask == null) {
                PushLogger.debug("Nothing to re-send tasks");
                break;
            }

            final ConnectivityState connectivityState;
            // Without ACCESS_NETWORK_STATE the network state cannot be read, so it is treated as
            // unknown and a send is attempted anyway.
            if (context.checkPermission("android.permission.ACCESS_NETWORK_STATE", Process.myPid(),
                    Process.myUid()) == PackageManager.PERMISSION_DENIED) {
                PushLogger.debug("android.permission.ACCESS_NETWORK_STATE permission is required!");
                connectivityState = ConnectivityState.UNKNOWN;
            } else {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    connectivityState = ConnectivityState.UNKNOWN;
                } else {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    connectivityState = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()
                            ? ConnectivityState.CONNECTED
                            : ConnectivityState.DISCONNECTED;
                }
            }
            switch (connectivityState) {
                // Falls through on purpose: an unknown state is handled like a connected one,
                // clearing the offline streak and going on to send.
                case UNKNOWN:
                    // It will reset a disconnectedSince
                case CONNECTED:
                    disconnectedSince = null;

                    break;
                case DISCONNECTED:
                    // Keep the polled task so it is retried or saved later
                    tasks.offer(resendTask);

                    // The first offline pass only records the start time; with ten-second waits it
                    // takes roughly thirty offline passes to reach five minutes.
                    if (hasExceededTimeout(RETRY_TIMEOUT_MILLIS)) {
                        saveRemainingTasks();
                        running = false;
                        return;
                    }

                    try {
                        TimeUnit.SECONDS.sleep(DISCONNECTED_WAIT_SECONDS);
                    } catch (InterruptedException e) {
                        saveRemainingTasks();
                        running = false;
                        return;
                    }

                    continue;
            }

            String collectorUrl = UrlUtils.toSecureUrl(resendTask.mCollectorUrl);
            if (collectorUrl.endsWith("/")) {
                collectorUrl = collectorUrl.substring(0, collectorUrl.length() - 1);
            }
            final String url = collectorUrl + resendTask.mEdge;
            final JSONObject requestBody = JsonUtils.parseJson(resendTask.mBody);
            try {
                HttpRequest request = new HttpRequest(url, TimeUnit.SECONDS, HTTP_TIMEOUT_SECONDS);
                final HttpResponse httpResponse =
                        HttpExecutor.post(request.url, requestBody, request.timeoutMillis).execute();
                if (httpResponse.isSuccessful()) {
                    // The transport succeeded, but the response header reports failure; the task
                    // is only audited, not saved, so it is not retried.
                    if (!httpResponse.getHeader().successful) {
                        StringBuilder errMsgBuilder = new StringBuilder();
                        errMsgBuilder.append("Failed to send analytics\n");
                        errMsgBuilder.append(String.format("RequestBody,%s\n", resendTask.mBody));
                        errMsgBuilder.append(String.format("ResponseBody,%s\n", httpResponse.toString()));
                        RuntimeException ex = new RuntimeException(errMsgBuilder.toString());

                        reportFailure(resendTask, requestBody, httpResponse.body, ex);
                    }

                    PushLogger.debug("[Resend] Success to re-send to " + resendTask.mEvent
                            + " event, task=" + resendTask.toString());
                } else {
                    Throwable throwable = httpResponse.error;
                    PushLogger.errorWithThrowable("[Resend] Failed to send " + resendTask.mEvent
                            + " message, task=" + resendTask.toString(), throwable);

                    // The task goes back to the file so that a later reload retries it; the loss
                    // is reported only if saving fails.
                    boolean saved = ResendStorage.InstanceHolder.getInstance()
                            .saveTask(this.context, resendTask);
                    if (!saved) {
                        reportFailure(resendTask, requestBody, null, throwable);
                    }

                    sleepRetryDelay();
                }
            } catch (Exception e) {
                boolean saved = ResendStorage.InstanceHolder.getInstance()
                        .saveTask(this.context, resendTask);
                if (!saved) {
                    reportFailure(resendTask, requestBody, null, e);
                }

                sleepRetryDelay();
            }
        }

        running = false;
    }

    /**
     * An interrupt during this delay is swallowed, and sleep clears the interrupt status, so the
     * loop keeps running.
     */
    private static void sleepRetryDelay() {
        try {
            TimeUnit.SECONDS.sleep(RETRY_DELAY_SECONDS);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * The first call of a streak starts the clock, so that call returns false for any positive
     * timeout. Later calls compare the elapsed wall-clock time, so 300,000 ms or more exceeds the
     * five-minute limit.
     */
    private boolean hasExceededTimeout(long timeoutMillis) {
        if (disconnectedSince == null) {
            disconnectedSince = new Date();
        }

        long elapsedTimeMillis = new Date().getTime() - disconnectedSince.getTime();
        return elapsedTimeMillis >= timeoutMillis;
    }

    /**
     * Empties the in-memory queue, writing each task to storage with a separate call; the results
     * of saveTask are ignored.
     */
    final void saveRemainingTasks() {
        ResendTask resendTask;
        while ((resendTask = tasks.poll()) != null) {
            ResendStorage.InstanceHolder.getInstance().saveTask(this.context, resendTask);
        }
    }

    /**
     * The response body is null for transport failures and holds the parsed response when the
     * header reports failure.
     */
    private void reportFailure(ResendTask resendTask, JSONObject requestBody,
                               JSONObject responseBody, Throwable throwable) {
        AnalyticsSendAudit.Builder auditBuilder = AnalyticsSendAudit.create(
                context, resendTask.mAppKey, resendTask.mEvent, resendTask.mBody, requestBody);
        auditBuilder.responseBody = responseBody;
        auditBuilder.error = throwable;

        AuditLogSender.send(auditBuilder.build());
    }

    /**
     * Saves the remaining in-memory tasks when the application terminates.
     */
    private void registerShutdownHook() {
        try {
            // On runtime shutdown this stops the loop and persists the queued tasks, so they can
            // be loaded by a later startResend.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    running = false;
                    saveRemainingTasks();
                }
            });
        } catch (Exception ex) {
            PushLogger.debug("Fail to register shutdown hook : " + ex.getMessage());
        }
    }
}
