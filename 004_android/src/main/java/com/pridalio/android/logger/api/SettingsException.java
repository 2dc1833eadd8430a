package com.pridalio.android.logger.api;

/**
 * The logger settings could not be fetched.
 */
public class SettingsException extends Exception {

    public SettingsException(String message) {
        super(message);
    }

    public SettingsException(String message, Throwable cause) {
        super(message, cause);
    }
}
