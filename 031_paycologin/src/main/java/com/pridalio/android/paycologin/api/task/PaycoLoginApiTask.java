package com.pridalio.android.paycologin.api.task;

/**
 * An API call that runs against the base URL it is given.
 */
public interface PaycoLoginApiTask {
    void execute(String baseUrl);
}
