package com.pridalio.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.SecurePreferences;
import com.pridalio.android.util.Validate;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Class that manages jobs to be run in the background.
 */
public class ScheduledJobManager {

    private static final String PREFERENCES_NAME = "com.pridalio.ScheduledJob.Preferences";

    /**
     * Instance class for singleton implementation. Due to lazy loading, we do not handle thread
     * safety for the instance manually.
     */
    private static class Holder {

        /**
         * Class initialization creates exactly one instance on the first getInstance call.
         */
        private static final ScheduledJobManager INSTANCE = new ScheduledJobManager();
    }

    /**
     * Gets singleton instance of ScheduledJobManager.
     *
     * @return The singleton {@code ScheduledJobManager} instance
     */
    public static ScheduledJobManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Executor to process background job.
     */
    @Nullable
    private ScheduledExecutorService executor;

    /**
     * Preferences to store information related to the background job.
     */
    @Nullable
    private SecurePreferences preferences;

    /**
     * Creates default instance.
     */
    private ScheduledJobManager() {
    }

    /**
     * Gets executor for job processing. Thread-safe when it is initialized.
     *
     * @return Executor for job processing
     */
    @NonNull
    private synchronized ScheduledExecutorService getExecutor() {
        if (executor == null) {
            // Single thread, so submitted jobs run one at a time in submission order.
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        Validate.notNull(executor, "Background executor cannot be null.");

        return executor;
    }

    /**
     * Gets single preferences that stores information related to the background job. Thread-safe
     * when it is initialized.
     *
     * @param context A Context to manipulate {@link android.content.SharedPreferences}.
     * @return {@link SecurePreferences} Preferences to store information related to job execution
     */
    @NonNull
    private synchronized SecurePreferences getPreferences(@NonNull Context context) {
        if (preferences == null) {
            // The first caller's context is kept; contexts passed later are ignored.
            preferences = new SecurePreferences(context, PREFERENCES_NAME);
        }
        return preferences;
    }

    /**
     * Schedules and submits a {@code runnable} task for execution with a periodic delay.
     *
     * @param runnable     A {@code Runnable} task for work
     * @param initialDelay An initial delay of each interval
     * @param delay        An interval between executions
     * @param timeUnit     The unit of time for an interval
     */
    void schedule(@NonNull Runnable runnable, int initialDelay, int delay,
            @NonNull TimeUnit timeUnit) {
        // The delay runs from the end of one execution to the start of the next. If one execution
        // throws, ScheduledExecutorService runs none after it.
        getExecutor().scheduleWithFixedDelay(runnable, initialDelay, delay, timeUnit);
    }

    /**
     * Executes the given task.
     *
     * @param runnable A {@code Runnable} task for work
     */
    void execute(@NonNull Runnable runnable) {
        getExecutor().execute(runnable);
    }

    /**
     * Performs a job at most once per day.
     *
     * @param context  Application context for preference operation
     * @param jobKey   A key to distinguish jobs
     * @param runnable The task to execute
     */
    void runOncePerDay(@NonNull final Context context, @NonNull final String jobKey,
            @NonNull final Runnable runnable) {
        // Checked on the calling thread. The last run time is written only after the job finishes,
        // so every call made before then also passes this check.
        if (!isDue(context, jobKey)) {
            return;
        }

        Runnable jobRunnable = new Runnable() {

            @Override
            public void run() {
                runnable.run();
                // Recorded only when the runnable returns normally. If it throws, the job stays
                // due.
                setLastRunTime(context, jobKey, System.currentTimeMillis());
            }
        };
        getExecutor().execute(jobRunnable);
    }

    /**
     * Checks whether a specific job is due. A job is due when its last run time is on a
     * different date than now.
     *
     * @param context A Context to access information of some job
     * @param jobKey  A key to distinguish jobs
     * @return {@code true} if the current time is due after the last job execution time, {@code
     * false} otherwise
     */
    boolean isDue(@NonNull Context context, @NonNull String jobKey) {
        // A job that never ran reads 0 (the 1970 epoch), so its first check is always due.
        long lastRun = getLastRunTime(context, jobKey);
        long now = System.currentTimeMillis();
        // Compares calendar days, not 24 hours elapsed: a run at 23:59 makes 00:01 the next day
        // due.
        return startOfDay(lastRun) != startOfDay(now);
    }

    /**
     * Obtains the date and time given a time value in milliseconds.
     *
     * @param timeInMillis The given time in milliseconds
     * @return Date and time in milliseconds. All fields of hour, minute, second and millisecond are
     * reset to be zero
     */
    private static long startOfDay(long timeInMillis) {
        // Uses the device's default time zone, so a time-zone change can shift which day a run
        // counts for.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Sets the last run time of some job. Appropriate for persistence.
     *
     * @param context A Context to access information of some job
     * @param jobKey  A key to distinguish jobs
     * @param time    Last run time to set
     */
    private void setLastRunTime(@NonNull Context context, @NonNull String jobKey, long time) {
        SecurePreferences pref = getPreferences(context);
        pref.putLong(jobKey, time);
    }

    /**
     * Gets the last run time of some job. If it has not executed yet, {@code 0} is returned.
     *
     * @param context A Context to access information of some job
     * @param jobKey  A key to distinguish jobs
     * @return The last run time of some job in milliseconds, or {@code 0} if it has not executed
     * yet
     */
    private long getLastRunTime(@NonNull Context context, @NonNull String jobKey) {
        SecurePreferences pref = getPreferences(context);
        return pref.getLong(jobKey, 0L);
    }
}
