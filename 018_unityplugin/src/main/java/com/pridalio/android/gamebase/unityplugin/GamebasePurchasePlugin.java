/*
 * Bridges Unity purchase requests to the Gamebase Purchase API. The constructor registers six
 * asynchronous and two synchronous handlers with DelegateManager, each under a scheme string from
 * the nested constant class. Each asynchronous handler calls the SDK with
 * UnityPlayer.currentActivity. When the SDK callback fires, the handler serializes the result to
 * JSON, or to an empty string when no data arrives, and sends it with any exception to the
 * requesting game object and method. Synchronous handlers return their string directly. Exceptions
 * thrown while starting a request are logged and reported through GamebasePluginUtil.sendMessage
 * with this class's domain.
 */
package com.pridalio.android.gamebase.unityplugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.unityplugin.communicator.UnityMessageSender;
import com.pridalio.android.gamebase.unityplugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;

public class GamebasePurchasePlugin
{
    /**
     * Each string is the key under which the constructor registers exactly one handler of this
     * class.
     */
    private class GamebasePurchase
    {
        public static final String PURCHASE_API_REQUEST_PURCHASE_SEQ                = "gamebase://requestPurchaseSeq";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_OF_NOT_CONSUMED   = "gamebase://requestItemListOfNotConsumed";
        public static final String PURCHASE_API_REQUEST_RETYR_TRANSACTION           = "gamebase://requestRetryTransaction";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_PURCHASABLE       = "gamebase://requestItemListPurchasable";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_AT_AP_CONSOLE     = "gamebase://requestItemListAtIAPConsole";
        public static final String PURCHASE_API_SET_STORE_CODE                		= "gamebase://setStoreCode";
        public static final String PURCHASE_API_GET_STORE_CODE                		= "gamebase://getStoreCode";
        public static final String PURCHASE_API_REQUEST_ACTIVATED_PURCHASES         = "gamebase://requestActivatedPurchases";
    }

    /**
     * Both values are built from the simple class name. domain tags the error replies sent through
     * sendMessage, and prefix starts every log message through makeMessage.
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebasePurchasePlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebasePurchasePlugin.class.getSimpleName());

    /**
     * Handlers of this class are registered only when an instance is constructed. Async delegates
     * answer later through UnityMessageSender, while sync delegates return their string as the
     * call's result.
     */
    public GamebasePurchasePlugin() {

        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_PURCHASE_SEQ, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                requestPurchaseSeq(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_ITEM_LIST_OF_NOT_CONSUMED, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                requestItemListOfNotConsumed(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_RETYR_TRANSACTION, new DelegateManager.AsyncListener(){
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                requestRetryTransaction(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_ITEM_LIST_PURCHASABLE, new DelegateManager.AsyncListener(){
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                requestItemListPurchasable(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_ITEM_LIST_AT_AP_CONSOLE, new DelegateManager.AsyncListener(){
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                requestItemListAtIAPConsole(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_ACTIVATED_PURCHASES, new DelegateManager.AsyncListener(){
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                requestActivatedPurchases(message);
            }
        });

        // The store-code pair uses sync delegates, so the returned string is the whole reply and
        // no NativeMessage is built for them.
        DelegateManager.getInstance().addSyncDelegate(GamebasePurchase.PURCHASE_API_SET_STORE_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return setStoreCode(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebasePurchase.PURCHASE_API_GET_STORE_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return getStoreCode(message);
            }
        });
    }

    /**
     * Reads itemSeq from the JSON payload, then starts a purchase and forwards the receipt. The
     * message is final so the anonymous callback can capture it and answer to the same
     * gameObjectName and responseMethodName with the request's scheme and handle.
     */
    private void requestPurchaseSeq(final UnityMessage message) {
        long itemSeq = 0L;

        try {
            JSONObject jsonObj = new JSONObject(message.jsonData);
            // optLong yields 0 when the key is absent or not numeric, so a payload such as {}
            // still reaches requestPurchase with itemSeq 0. Only JSON that cannot be parsed takes
            // the catch branch.
            itemSeq = jsonObj.optLong("itemSeq");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // Parse failures report code 4 and return here, so requestPurchase is never called
            // after a failed parse. Failures while calling the SDK below report 12001 instead,
            // which keeps the two stages apart in the reply.
            GamebasePluginUtil.sendMessage(message, 4, domain, e);
            return;
        }

        try {
            Gamebase.Purchase.requestPurchase(UnityPlayer.currentActivity, itemSeq, new GamebaseDataCallback<PurchasableReceipt>() {
                @Override
                public void onCallback(PurchasableReceipt data, GamebaseException exception) {
                    // A missing receipt is sent as an empty string, not null, together with
                    // whatever exception the SDK passed. A present receipt is serialized by its
                    // own toJsonString.
                    String response = "";
                    if (data != null) {
                        response = data.toJsonString();
                    }
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName, new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // Only exceptions thrown while the request is being started land here. Errors the SDK
            // reports later arrive through the callback's exception argument instead.
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /**
     * Fetches receipts that are not yet consumed. The result is a list, so Gson serializes it: an
     * empty list becomes [] while a null list becomes an empty string.
     */
    private void requestItemListOfNotConsumed(final UnityMessage message) {
        try {
            Gamebase.Purchase.requestItemListOfNotConsumed(UnityPlayer.currentActivity, new GamebaseDataCallback<List<PurchasableReceipt>>() {
                @Override
                public void onCallback(List<PurchasableReceipt> data, GamebaseException exception) {
                    String resopnse = "";
                    if (data != null) {
                        resopnse = new Gson().toJson(data);
                    }
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName, new NativeMessage(message.scheme, message.handle, exception, resopnse, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /**
     * Requests a transaction retry and forwards the single result object through its toJsonString,
     * with the same empty-string rule for null data.
     */
    private void requestRetryTransaction(final UnityMessage message) {
        try {
            Gamebase.Purchase.requestRetryTransaction(UnityPlayer.currentActivity, new GamebaseDataCallback<PurchasableRetryTransactionResult>() {
                @Override
                public void onCallback(PurchasableRetryTransactionResult data, GamebaseException exception) {
                    String response = "";
                    if (data != null) {
                        response = data.toJsonString();
                    }
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName, new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /**
     * Lists purchasable items, using the same Gson list serialization and reply path as
     * requestItemListOfNotConsumed.
     */
    private void requestItemListPurchasable(final UnityMessage message) {
        try {
            Gamebase.Purchase.requestItemListPurchasable(UnityPlayer.currentActivity, new GamebaseDataCallback<List<PurchasableItem>>() {
                @Override
                public void onCallback(List<PurchasableItem> data, GamebaseException exception) {
                    String response = "";
                    if (data != null) {
                        response = new Gson().toJson(data);
                    }
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName, new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /**
     * Same shape as requestItemListPurchasable; the two differ only in the SDK method they invoke.
     */
    private void requestItemListAtIAPConsole(final UnityMessage message){
        try{
            Gamebase.Purchase.requestItemListAtIAPConsole(UnityPlayer.currentActivity, new GamebaseDataCallback<List<PurchasableItem>>() {
                @Override
                public void onCallback(List<PurchasableItem> data, GamebaseException exception) {
                    String response = "";
                    if (data != null) {
                        response = new Gson().toJson(data);
                    }
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName, new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /**
     * jsonData is passed on as the raw store code without JSON parsing, so Unity must send the
     * bare code string. The empty return is the sync reply.
     */
    private String setStoreCode(UnityMessage message){
        Gamebase.Purchase.setStoreCode(message.jsonData);
        return "";
    }

    /**
     * Returns the SDK's current store code as the sync reply. There is no try block here, so any
     * exception propagates to the DelegateManager caller.
     */
    private String getStoreCode(UnityMessage message){
        return Gamebase.Purchase.getStoreCode();
    }

    /**
     * Requests activated purchases and replies with the Gson-serialized receipt list, in the same
     * way as requestItemListOfNotConsumed.
     */
    private void requestActivatedPurchases(final UnityMessage message){
        try{
            Gamebase.Purchase.requestActivatedPurchases(UnityPlayer.currentActivity, new GamebaseDataCallback<List<PurchasableReceipt>>() {
                @Override
                public void onCallback(List<PurchasableReceipt> data, GamebaseException exception) {
                    String response = "";
                    if(data != null) {
                        response = new Gson().toJson(data);
                    }
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName, new NativeMessage(message.scheme, message.handle, exception, response, null));
                }
            });
        } catch(Exception e){
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }
}
