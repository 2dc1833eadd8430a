package com.pridalio.android.gamebase.unityplugin.communicator;

import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * A class for managing events that receive UnityMessage from Unity
 * @param DelegateManager.AsyncListener : An interface to receive async events for Unity Method Call
 * @param DelegateManager.SyncListener : An interface to receive sync events for Unity Method Call
 */
public class DelegateManager {
    /**
     * All state is static, so every instance, and the static methods called directly, share the
     * same two maps.
     */
    private static DelegateManager instance;
    private static Map<String, AsyncListener> asyncDelegateMap = new HashMap<String, AsyncListener>();
    private static Map<String, SyncListener> syncDelegateMap = new HashMap<String, SyncListener>();

    /**
     * Return the instance of DelegateManager
     * @return The shared instance of DelegateManager
     */
    public static DelegateManager getInstance()
    {
        // The instance is created on first use. Since every member reads the static maps, which
        // instance is returned does not change registration or lookup.
        if(instance == null)
        {
            instance = new DelegateManager();
        }

        return instance;
    }

    /**
     * An interface to receive events for Unity Method Call by using asynchronous method
     *
     * Usage:
     *
     * <pre>
     *     DelegateManager.getInstance().addAsyncDelegate("[URI_SCHEMA]", new AsyncListener() {
     *          @Override
     *          public void onAsyncDelegate(UnityMessage unityMessage) {
     *              <<Task to be performed in asynchronous method>>
     *          }
     *     }
     * </pre>
     *
     * @param key : Key of DelegateManager.
     * @param event : Interface to receive response of callback.
     */
    public static void addAsyncDelegate(String key, AsyncListener event)
    {
        // HashMap.put replaces any listener already under this key, so the last registration wins.
        // A null key is accepted as an ordinary key.
        asyncDelegateMap.put(key, event);
    }

    /**
     * Get DelegateManager.AsyncListener instance from asyncDelegateMap.
     * @param key : Key(Scheme) name of message sent from Unity
     * @return DelegateManager.AsyncListener Instance using receiving callback
     */
    public static DelegateManager.AsyncListener getAsyncDelegate(String key)
    {
        // Returns null when no listener is registered for the key, so callers must check before
        // invoking.
        return asyncDelegateMap.get(key);
    }

    /**
     * An interface to receive events for Unity Method Call by using synchronous method
     *
     * Usage:
     *
     * <pre>
     *     DelegateManager.getInstance().addSyncDelegate("[URI_SCHEMA]", new SyncListener() {
     *          @Override
     *          public String onSyncDelegate(UnityMessage unityMessage) {
     *              <<Task to be performed in synchronous method>>
     *          }
     *     }
     * </pre>
     *
     * @param key : Key of DelegateManager.
     * @param event : Interface to receive response of callback.
     */
    public static void addSyncDelegate(String key, SyncListener event)
    {
        syncDelegateMap.put(key, event);
    }

    /**
     * Get DelegateManager.SyncListener instance from syncDelegateMap.
     * @param key : Key(Scheme) name of message sent from Unity
     * @return DelegateManager.SyncListener Instance using receiving callback
     */
    public static DelegateManager.SyncListener getSyncDelegate(String key)
    {
        // Returns null when no listener is registered for the key.
        return syncDelegateMap.get(key);
    }

    /**
     * This listener returns nothing, so any result must go back to Unity through
     * UnityMessageSender.
     */
    public interface AsyncListener {
        public void onAsyncDelegate(UnityMessage unityMessage);
    }

    /**
     * Unlike AsyncListener, the result is returned directly as a String.
     */
    public interface SyncListener {
        public String onSyncDelegate(UnityMessage unityMessage);
    }
}
