package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A message that the server pushed: its type and its data (a JSON text).
 */
public class ServerPushEventMessage extends ValueObject {
    public String type;
    public String data;

    public ServerPushEventMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
