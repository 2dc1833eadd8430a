package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * One state change: its type ("launching", "network") and its data.
 */
public class ObserverMessage extends ValueObject {
    public static final String TYPE_LAUNCHING = "launching";
    public static final String TYPE_NETWORK = "network";

    public String type;
    public Map<String, Object> data;

    public ObserverMessage(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }
}
