package com.pridalio.android.gamebase.unityplugin.common;

/**
 * A class containing an error code for GamebasePlugin
 */
public class GamebasePluginErrorCode {

    /**
     * An error code that occurs when the native method goes wrong
     */
    public static final int NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN = 12001;
}
