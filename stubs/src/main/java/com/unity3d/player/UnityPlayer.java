// Stands in for the Unity engine's com.unity3d.player.UnityPlayer: the engine is not here, so the
// messages that the plug-ins send to Unity objects are recorded for the example and the tests to read.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** The game's Activity; the engine sets it, here the example or a test does. */
    public static Activity currentActivity;

    /** Each UnitySendMessage call as {gameObject, method, message}, in call order. */
    public static final List<String[]> SENT_MESSAGES = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        SENT_MESSAGES.add(new String[] {gameObject, method, message});
    }
}
