package com.pridalio.android.gamebase.unityplugin.common;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.unityplugin.communicator.UnityMessageSender;
import com.pridalio.android.gamebase.unityplugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;

/**
 * The Util class for Gamebase-Plugin
 */

public class GamebasePluginUtil {

    /**
     * A tag value for logging of Gamebase-Plugin
     */
    public static String tag = "Unity";

    /**
     * Create a domain string by taking the class name as a parameter
     *
     * @param className class name parameter
     * @return domain string
     */
    public static String makeDomain(String className) {
        // makeDomain("GamebaseWebviewPlugin") gives
        // "com.pridalio.gamebase.androidplugin.GamebaseWebviewPlugin".
        return String.format("%s%s", "com.pridalio.gamebase.androidplugin.", className);
    }

    /**
     * Create a prefix string by taking the class name as a parameter
     *
     * @param className class name parameter
     * @return prefix string
     */
    public static String makePrefix(String className) {
        // There is no separator between the two bracket groups: makePrefix("GamebaseJsonUtil")
        // gives "[Plugin][GamebaseJsonUtil]".
        return String.format("%s[%s]", "[Plugin]", className);
    }

    /**
     * Create a simple message by taking the prefix and message as parameters
     *
     * @param prefix  prefix for adding to message
     * @param message message to add to message
     * @return result message
     */
    public static String makeMessage(String prefix, String message) {
        // A single space joins the parts: ("[Plugin][X]", "boom") gives "[Plugin][X] boom".
        return String.format("%s %s", prefix, message);
    }

    /**
     * Define a generic method that allows failed respond to return to Unity
     *
     * @param unityMessage messages that returned from Unity
     * @param errorCode    error code to send to Unity
     * @param domain       handler domain to send to Unity
     * @param exception    exception information to send to Unity
     */
    public static void sendMessage(UnityMessage unityMessage, int errorCode, String domain, Exception exception) {
        // The exception is wrapped under the caller's domain and code.
        GamebaseException error = GamebaseError.newError(domain, errorCode, exception);
        // Reusing the request's scheme and handle lets Unity match this failure to the call that
        // caused it. The data and extra fields are always null here.
        NativeMessage nativeMessage = new NativeMessage(
                unityMessage.scheme,
                unityMessage.handle,
                error,
                null,
                null
        );
        UnityMessageSender.getInstance().sendMessage(
                unityMessage.gameObjectName,
                unityMessage.responseMethodName,
                nativeMessage
        );
    }
}
