package com.pridalio.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.collector.IndicatorCollector;
import com.pridalio.android.launching.LaunchingClient;
import com.pridalio.android.launching.LaunchingInfo;
import com.pridalio.android.audit.SdkUsageLogger;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.List;

/**
 * Cross feature processor using a {@link LaunchingClient} and {@link IndicatorCollector}. This
 * processor runs collecting information job once per day.
 */
class CoreProcessor {

    private static final String TAG = "ToastCoreProcessor";

    /**
     * Key under which ScheduledJobManager stores the last run time. Renaming it makes the job due
     * once more.
     */
    private static final String APP_DETAILS_JOB_KEY = "appDetails";

    /**
     * An application context instance.
     */
    @NonNull
    private final Context context;

    /**
     * Application information provider to start job.
     */
    @NonNull
    private final LaunchingClient infoProvider;

    /**
     * App details collector.
     */
    @NonNull
    private final IndicatorCollector collector;

    /**
     * Optional policies to compose app details information.
     */
    @Nullable
    private List<String> optionalPolicies;

    /**
     * Flag to indicate processor activation.
     */
    private boolean active;

    /**
     * Creates a processor using application context and information provider and collector.
     *
     * @param context      Application context used to persist data
     * @param infoProvider Application information provider
     * @param collector    Application details collector
     */
    CoreProcessor(@NonNull Context context, @NonNull LaunchingClient infoProvider,
            @NonNull IndicatorCollector collector) {
        this.context = context;
        this.infoProvider = infoProvider;
        this.collector = collector;
        active = false;
    }

    /**
     * Activates the processor.
     */
    synchronized void activate() {
        ToastLog.d(TAG, "Processor has been activated.");
        active = true;
        // The callback runs later on the executor thread, not while this method's lock is held.
        fetchLaunchingInfo(new Callback() {

            @Override
            public void onResult(@Nullable LaunchingInfo info) {
                if (info == null) {
                    return;
                }

                List<String> policies;
                // When the server enables optional policies, nothing is sent until
                // setOptionalPolicies is called. That call then triggers the transfer itself.
                if (info.isOptionalPolicyEnabled()) {
                    if (optionalPolicies == null) {
                        return;
                    }
                    policies = optionalPolicies;
                } else {
                    // Otherwise a fixed "appDetail" policy is sent, and any policies set by the
                    // caller are ignored.
                    policies = Collections.singletonList("appDetail");
                }
                transferIndicator(info, policies);
            }
        });
    }

    /**
     * Updates optional policies through new {@code optionalPolicies}. If the processor is not
     * active yet, this method will be set only the optional policies.
     *
     * @param optionalPolicies Optional policies to compose app details information
     */
    synchronized void setOptionalPolicies(@Nullable List<String> optionalPolicies) {
        ToastLog.d(TAG, "Optional policies is set.");
        this.optionalPolicies = optionalPolicies;
        if (this.optionalPolicies == null) {
            // Null becomes an empty list, so after this call the transfer runs with no policies
            // instead of waiting.
            this.optionalPolicies = Collections.emptyList();
        }

        // Before activation the policies are only stored; activate uses them.
        if (!active) {
            ToastLog.d(TAG, "Processor is not yet active.");
            return;
        }

        fetchLaunchingInfo(new Callback() {

            @Override
            public void onResult(@Nullable LaunchingInfo info) {
                // Sends here only when optional policies are enabled; otherwise activate has
                // already sent the default policy.
                if (info == null || !info.isOptionalPolicyEnabled()) {
                    return;
                }
                transferIndicator(info, CoreProcessor.this.optionalPolicies);
            }
        });
    }

    /**
     * Fetches launching information in background when the application details job is due and
     * passes it to the given callback.
     */
    private void fetchLaunchingInfo(@NonNull final Callback callback) {
        Runnable jobRunnable = new Runnable() {

            @Override
            public void run() {
                LaunchingInfo info = null;
                // Launching info is requested only when the daily job is due. Otherwise the
                // callback gets null and does nothing.
                if (isAppDetailsDue()) {
                    ToastLog.d(TAG, "Request launch information.");
                    info = infoProvider.requestLaunching();
                }
                callback.onResult(info);
            }
        };
        runInBackground(jobRunnable);
    }

    /**
     * Transfers collected indicator with some policies.
     */
    private void transferIndicator(@NonNull final LaunchingInfo info,
            @NonNull final List<String> policies) {
        Runnable transferRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    ToastLog.d(TAG, "Transfer the collection indicator.");
                    collector.collect(info, policies);
                    // MalformedURLException is caught inside the runnable, so it still returns
                    // normally and the day counts as run.
                    SdkUsageLogger.report(context, "nbi");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        };
        // runOncePerDay checks due again on submission and records the day only after this
        // runnable finishes.
        runAppDetailsJob(transferRunnable);
    }

    /**
     * Checks whether application details job is due.
     *
     * @return {@code true} if application details job needs to run, {@code false} otherwise
     */
    private boolean isAppDetailsDue() {
        ScheduledJobManager manager = ScheduledJobManager.getInstance();
        return manager.isDue(context, APP_DETAILS_JOB_KEY);
    }

    /**
     * Runs given <var>runnable</var>. Starts executing when application details job is due.
     *
     * @param runnable The {@code Runnable} to execute
     */
    private void runAppDetailsJob(@NonNull Runnable runnable) {
        ScheduledJobManager manager = ScheduledJobManager.getInstance();
        manager.runOncePerDay(context, APP_DETAILS_JOB_KEY, runnable);
    }

    /**
     * Runs given <var>runnable</var> in background.
     *
     * @param runnable The {@code Runnable} to execute
     */
    private void runInBackground(@NonNull Runnable runnable) {
        ScheduledJobManager manager = ScheduledJobManager.getInstance();
        manager.execute(runnable);
    }

    private interface Callback {

        /**
         * Called when some result is ready.
         *
         * @param info Information usable for application
         */
        void onResult(@Nullable LaunchingInfo info);
    }
}
