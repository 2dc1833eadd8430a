/*
 * Remembers which ReplyActionListener class the app chose, so a reply can reach it in a process
 * that never registered it. saveListenerClass stores the class name in the private "toast.pushsdk"
 * preferences. getReplyListener loads that class by reflection and caches it in listenerClass on
 * the singleton, then builds a new listener through its no-argument constructor on each call. The
 * stored name is read only while the cache is null, so a save made after a successful lookup is
 * not seen by that process.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.pushsdk.ReplyActionListener;
import com.pridalio.android.pushsdk.internal.PushLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * The registry for {@link ReplyActionListener} to preserve the class
 * reflectively loaded.
 *
 */
public final class ReplyListenerRegistry {

    private static final String PREF_KEY_REPLY_LISTENER = "richmessage.action.reply.listener";

    /**
     * Holder idiom: INSTANCE is created on the first use of this class, and JVM class
     * initialization runs that creation only once.
     */
    public static final class InstanceHolder {
        public static final ReplyListenerRegistry INSTANCE = new ReplyListenerRegistry();

        private InstanceHolder() {
        }
    }

    /**
     * Null until the first successful lookup, and reused after that without reading the
     * preferences again.
     */
    public Class<? extends ReplyActionListener> listenerClass;

    private ReplyListenerRegistry() {
    }

    private static ReplyListenerRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Nullable
    public ReplyActionListener getReplyListener(@NonNull Context context) {
        if (listenerClass == null) {
            try {
                listenerClass = loadListenerClass(context);
                if (listenerClass == null) {
                    PushLogger.error("Fail to read saved class for " + ReplyActionListener.class.getSimpleName());
                    return null;
                }
            } catch (ClassNotFoundException e) {
                PushLogger.errorWithThrowable("Fail to find " + ReplyActionListener.class.getSimpleName() + "class", e);
                return null;
            }
        }

        try {
            Constructor<? extends ReplyActionListener> constructor = listenerClass.getDeclaredConstructor();
            // Lets a private or package-private no-argument constructor be used.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (InstantiationException e) {
            PushLogger.errorWithThrowable("Fail to create " + listenerClass.getSimpleName() + " class", e);
        } catch (IllegalAccessException e) {
            PushLogger.errorWithThrowable("Fail to create " + listenerClass.getSimpleName() + " class", e);
        } catch (NoSuchMethodException e) {
            PushLogger.errorWithThrowable("Fail to find constructor with no arguments in " +
                    listenerClass.getSimpleName() + " class", e);
        } catch (InvocationTargetException e) {
            PushLogger.errorWithThrowable("Fail to create " + listenerClass.getSimpleName() + " class", e);
        }

        // Each of the four reflection failures reaches this point after logging, so the caller
        // gets null, the same as when no class was saved.
        return null;
    }

    private void setListenerClass(@NonNull Class<? extends ReplyActionListener> listenerClass) {
        this.listenerClass = listenerClass;
    }

    public static void saveListenerClass(@NonNull Context context, @NonNull Class<? extends ReplyActionListener> listenerClass) {
        String className = listenerClass.getName();

        SharedPreferences preferences = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_KEY_REPLY_LISTENER, className);
        // apply writes to disk asynchronously, while the in-memory preferences hold the new name
        // at once.
        editor.apply();
    }

    @Nullable
    private static Class<? extends ReplyActionListener> loadListenerClass(@NonNull Context context)
            throws ClassNotFoundException {
        SharedPreferences preferences = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);

        String className = preferences.getString(PREF_KEY_REPLY_LISTENER, null);
        // A missing name yields null, which the caller logs as a read failure. A name that no
        // longer resolves throws ClassNotFoundException instead.
        if (className == null) {
            return null;
        }
        return (Class<? extends ReplyActionListener>) Class.forName(className);
    }

}
