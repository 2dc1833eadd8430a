/*
 * Carries one message's scheme, integer handle and string payloads, with empty strings and -1 as
 * defaults.
 */
package com.pridalio.android.gamebase.unityplugin.communicator.message;

import com.pridalio.android.gamebase.base.GamebaseException;

public class NativeMessage {
    public String scheme = "";
    public int handle = -1;
    public String jsonData = "";
    public String extraData = "";
    public String gamebaseError = "";

    public NativeMessage(String scheme, int handle, GamebaseException exception, String jsonData, String extraData) {
        this.scheme = scheme;
        this.handle = handle;
        // A null exception, jsonData or extraData leaves that field at its empty-string default
        // rather than null, while scheme is stored exactly as passed.
        if (null != exception) {
            this.gamebaseError = exception.toJsonString();
        }
        if (null != jsonData) {
            this.jsonData = jsonData;
        }
        if (null != extraData) {
            this.extraData = extraData;
        }
    }
}
