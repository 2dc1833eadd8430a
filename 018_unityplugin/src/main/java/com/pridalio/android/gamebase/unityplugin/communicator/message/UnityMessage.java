/*
 * Plain holder for a message's scheme, handle, data strings and target object and method names.
 */
package com.pridalio.android.gamebase.unityplugin.communicator.message;

public class UnityMessage {
    public String scheme;
    public int handle;
    public String jsonData;
    public String extraData;
    public String gameObjectName;
    public String responseMethodName;

    /**
     * Starts each string empty and handle at -1, matching NativeMessage's defaults.
     */
    public UnityMessage() {
        scheme = "";
        handle = -1;
        jsonData = "";
        extraData = "";
        gameObjectName = "";
        responseMethodName = "";
    }
}
