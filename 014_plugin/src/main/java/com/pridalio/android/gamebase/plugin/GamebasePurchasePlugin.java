package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GamebasePurchasePlugin {

    private final String domain;
    private final String prefix;

    /**
     * Registers every purchase scheme with DelegateManager when the plugin is built. Async
     * handlers reply through GamebaseListener.onSendMessage. The two store code handlers are
     * registered as sync and hand back their result as the return value.
     */
    public GamebasePurchasePlugin() {
        // domain goes into the error messages built by makeErrorMessage, and prefix goes into log
        // lines. Both come from the simple class name, so renaming the class changes them.
        domain = GamebasePluginUtil.makeDomain(GamebasePurchasePlugin.class.getSimpleName());
        prefix = GamebasePluginUtil.makePrefix(GamebasePurchasePlugin.class.getSimpleName());

        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_PURCHASE_SEQ, this::requestPurchaseSeq);
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_PURCHASE_PRODUCT_ID, this::requestPurchaseProductId);
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_PURCHASE_PRODUCT_ID_WITH_PAYLOAD, this::requestPurchaseProductIdWithPayload);
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_ITEM_LIST_OF_NOT_CONSUMED, this::requestItemListOfNotConsumed);
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_RETRY_TRANSACTION, this::requestRetryTransaction);
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_ITEM_LIST_PURCHASABLE, this::requestItemListPurchasable);
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_ITEM_LIST_AT_AP_CONSOLE, this::requestItemListAtIAPConsole);
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_ACTIVATED_PURCHASES, this::requestActivatedPurchases);
        DelegateManager.addSyncDelegate(Scheme.PURCHASE_API_SET_STORE_CODE, this::setStoreCode);
        DelegateManager.addSyncDelegate(Scheme.PURCHASE_API_GET_STORE_CODE, this::getStoreCode);
        DelegateManager.addAsyncDelegate(Scheme.PURCHASE_API_REQUEST_SUBSCRIPTIONS_STATUS, this::requestSubscriptionsStatus);
    }

    private void requestPurchaseSeq(final String message, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        long itemSeq = 0;
        try {
            JSONObject data = new JSONObject(engineMessage.jsonData);
            // optLong yields 0 when itemSeq is missing or not numeric. A message without it
            // reaches requestPurchase with itemSeq 0.
            itemSeq = data.optLong("itemSeq");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // A failure to parse jsonData is reported with code 4. The call-time catch below uses
            // 12001 instead.
            NativeMessage nativeMessage = GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 4, domain, e);
            gamebaseListener.onSendMessage(message, nativeMessage);
        }

        try {
            // The catch below gets only exceptions thrown while the request is being started, and
            // reports them with code 12001. Failures the SDK reports later arrive in the callback
            // as gamebaseException.
            Gamebase.Purchase.requestPurchase(GamebaseEngine.getCurrentActivity(), itemSeq, (purchasableReceipt, gamebaseException) -> {
                // When no receipt comes back, the reply carries an empty string as its data, next
                // to whatever gamebaseException holds.
                String purchasableReceiptJsonString = "";
                if (purchasableReceipt != null) {
                    UnityPurchasableReceipt unityReceipt = new UnityPurchasableReceipt(purchasableReceipt);
                    purchasableReceiptJsonString = new Gson().toJson(unityReceipt);
                }

                NativeMessage nativeMessage = new NativeMessage(
                        engineMessage.scheme,
                        engineMessage.handle,
                        gamebaseException,
                        purchasableReceiptJsonString,
                        null);
                gamebaseListener.onSendMessage(message, nativeMessage);
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            NativeMessage nativeMessage = GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e);
            gamebaseListener.onSendMessage(message, nativeMessage);
        }
    }

    private void requestPurchaseProductId(final String message, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        // Stays "" if jsonData fails to parse.
        String gamebaseProductId = "";
        try {
            JSONObject data = new JSONObject(engineMessage.jsonData);
            gamebaseProductId = GamebaseJsonUtil.optString(data, "gamebaseProductId");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            NativeMessage nativeMessage = GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 4, domain, e);
            gamebaseListener.onSendMessage(message, nativeMessage);
        }

        try {
            Gamebase.Purchase.requestPurchase(GamebaseEngine.getCurrentActivity(), gamebaseProductId, (purchasableReceipt, gamebaseException) -> {
                String purchasableReceiptJsonString = "";
                if (purchasableReceipt != null) {
                    // This path sends the receipt's own toJsonString form instead of a
                    // UnityPurchasableReceipt. Its JSON shape is therefore not the one produced by
                    // requestPurchaseSeq and requestPurchaseProductIdWithPayload.
                    purchasableReceiptJsonString = purchasableReceipt.toJsonString();
                }

                NativeMessage nativeMessage = new NativeMessage(
                        engineMessage.scheme,
                        engineMessage.handle,
                        gamebaseException,
                        purchasableReceiptJsonString,
                        null);
                gamebaseListener.onSendMessage(message, nativeMessage);
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            NativeMessage nativeMessage = GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e);
            gamebaseListener.onSendMessage(message, nativeMessage);
        }
    }

    private void requestPurchaseProductIdWithPayload(final String message, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        String gamebaseProductId = "";
        String payload = "";
        try {
            JSONObject data = new JSONObject(engineMessage.jsonData);
            gamebaseProductId = GamebaseJsonUtil.optString(data, "gamebaseProductId");
            payload = GamebaseJsonUtil.optString(data, "payload");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            NativeMessage nativeMessage = GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 4, domain, e);
            gamebaseListener.onSendMessage(message, nativeMessage);
        }

        try {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "gamebaseProductId : " + gamebaseProductId));
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "payload : " + payload));

            // productId and payload are passed through unchanged. Each stays "" if jsonData fails
            // to parse.
            Gamebase.Purchase.requestPurchase(GamebaseEngine.getCurrentActivity(), gamebaseProductId, payload, (purchasableReceipt, gamebaseException) -> {
                String purchasableReceiptJsonString = "";
                if (purchasableReceipt != null) {
                    UnityPurchasableReceipt unityReceipt = new UnityPurchasableReceipt(purchasableReceipt);
                    purchasableReceiptJsonString = new Gson().toJson(unityReceipt);
                }

                NativeMessage nativeMessage = new NativeMessage(
                        engineMessage.scheme,
                        engineMessage.handle,
                        gamebaseException,
                        purchasableReceiptJsonString,
                        null);
                gamebaseListener.onSendMessage(message, nativeMessage);
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            NativeMessage nativeMessage = GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e);
            gamebaseListener.onSendMessage(message, nativeMessage);
        }
    }

    private void requestItemListOfNotConsumed(final String message, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);

        Gson gson = new Gson();
        // Gson returns null for null or empty jsonData, and that null is passed on as the
        // configuration.
        PurchasableConfiguration purchasableConfiguration = gson.fromJson(engineMessage.jsonData, PurchasableConfiguration.class);
        try {
            Gamebase.Purchase.requestItemListOfNotConsumed(GamebaseEngine.getCurrentActivity(), purchasableConfiguration, (purchasableReceipts, gamebaseException) -> {
                String purchasableReceiptJsonString = "";
                if (purchasableReceipts != null) {
                    // Each receipt is converted to UnityPurchasableReceipt, so this list uses the
                    // same JSON shape per entry as a single receipt from requestPurchaseSeq.
                    List<UnityPurchasableReceipt> resultList = new ArrayList<UnityPurchasableReceipt>();
                    for (PurchasableReceipt receipt : purchasableReceipts) {
                        resultList.add(new UnityPurchasableReceipt(receipt));
                    }
                    purchasableReceiptJsonString = new Gson().toJson(resultList);
                }
                NativeMessage nativeMessage = new NativeMessage(
                        engineMessage.scheme,
                        engineMessage.handle,
                        gamebaseException,
                        purchasableReceiptJsonString,
                        null);
                gamebaseListener.onSendMessage(message, nativeMessage);
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            NativeMessage nativeMessage = GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e);
            gamebaseListener.onSendMessage(message, nativeMessage);
        }
    }

    private void requestRetryTransaction(final String message, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        try {
            // Nothing is read from jsonData; only scheme and handle from the message are used.
            Gamebase.Purchase.requestRetryTransaction(GamebaseEngine.getCurrentActivity(), (purchasableRetryTransactionResult, gamebaseException) -> {
                String purchasableRetryTransactionResultJsonString = "";
                if (purchasableRetryTransactionResult != null) {
                    purchasableRetryTransactionResultJsonString = purchasableRetryTransactionResult.toJsonString();
                }
                NativeMessage nativeMessage = new NativeMessage(
                        engineMessage.scheme,
                        engineMessage.handle,
                        gamebaseException,
                        purchasableRetryTransactionResultJsonString,
                        null);
                gamebaseListener.onSendMessage(message, nativeMessage);
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            NativeMessage nativeMessage = GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e);
            gamebaseListener.onSendMessage(message, nativeMessage);
        }
    }

    private void requestItemListPurchasable(final String message, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);

        try {
            Gamebase.Purchase.requestItemListPurchasable(GamebaseEngine.getCurrentActivity(), (purchasableItemList, gamebaseException) -> {
                String purchasableItemListJsonString = "";
                if (purchasableItemList != null) {
                    // The item list is serialized as-is with Gson. Unlike the receipt lists, it
                    // gets no conversion.
                    purchasableItemListJsonString = new Gson().toJson(purchasableItemList);
                }
                NativeMessage nativeMessage = new NativeMessage(
                        engineMessage.scheme,
                        engineMessage.handle,
                        gamebaseException,
                        purchasableItemListJsonString,
                        null);
                gamebaseListener.onSendMessage(message, nativeMessage);
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            NativeMessage nativeMessage = GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e);
            gamebaseListener.onSendMessage(message, nativeMessage);
        }
    }

    private void requestItemListAtIAPConsole(final String message, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);

        try {
            Gamebase.Purchase.requestItemListAtIAPConsole(GamebaseEngine.getCurrentActivity(), (purchasableItemList, gamebaseException) -> {
                String purchasableItemListJsonString = "";
                if (purchasableItemList != null) {
                    // Serialized as-is, the same as requestItemListPurchasable.
                    purchasableItemListJsonString = new Gson().toJson(purchasableItemList);
                }
                NativeMessage nativeMessage = new NativeMessage(
                        engineMessage.scheme,
                        engineMessage.handle,
                        gamebaseException,
                        purchasableItemListJsonString,
                        null);
                gamebaseListener.onSendMessage(message, nativeMessage);
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            NativeMessage nativeMessage = GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e);
            gamebaseListener.onSendMessage(message, nativeMessage);
        }
    }

    /**
     * jsonData is taken as the raw store code and is not parsed as JSON. The returned string is
     * always empty, and gamebaseListener is not used.
     */
    private String setStoreCode(final String message, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        String storeCode = engineMessage.jsonData;
        String jsonString = "";

        Gamebase.Purchase.setStoreCode(storeCode);

        return jsonString;
    }

    /**
     * The incoming message is not read; the return value is the store code the SDK currently
     * holds.
     */
    private String getStoreCode(final String message, final GamebaseListener gamebaseListener) {
        String storeCode = Gamebase.Purchase.getStoreCode();
        return storeCode;
    }

    private void requestActivatedPurchases(final String message, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);

        Gson gson = new Gson();
        // Gson returns null for null or empty jsonData, and that null is passed on as the
        // configuration.
        PurchasableConfiguration purchasableConfiguration = gson.fromJson(engineMessage.jsonData, PurchasableConfiguration.class);

        try {
            Gamebase.Purchase.requestActivatedPurchases(GamebaseEngine.getCurrentActivity(), purchasableConfiguration, (purchasableActivatedItemList, gamebaseException) -> {
                String purchasableActivatedItemListJsonString = "";
                if (purchasableActivatedItemList != null) {
                    // Same conversion as requestItemListOfNotConsumed, so activated purchases and
                    // unconsumed receipts share one JSON shape.
                    List<UnityPurchasableReceipt> resultList = new ArrayList<UnityPurchasableReceipt>();
                    for (PurchasableReceipt receipt : purchasableActivatedItemList) {
                        resultList.add(new UnityPurchasableReceipt(receipt));
                    }
                    purchasableActivatedItemListJsonString = new Gson().toJson(resultList);
                }

                NativeMessage nativeMessage = new NativeMessage(
                        engineMessage.scheme,
                        engineMessage.handle,
                        gamebaseException,
                        purchasableActivatedItemListJsonString,
                        null);
                gamebaseListener.onSendMessage(message, nativeMessage);
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            NativeMessage nativeMessage = GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e);
            gamebaseListener.onSendMessage(message, nativeMessage);
        }

    }

    private void requestSubscriptionsStatus(final String message, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);

        Gson gson = new Gson();
        // Gson returns null for null or empty jsonData, and that null is passed on as the
        // configuration.
        PurchasableConfiguration purchasableConfiguration = gson.fromJson(engineMessage.jsonData, PurchasableConfiguration.class);

        try {
            Gamebase.Purchase.requestSubscriptionsStatus(GamebaseEngine.getCurrentActivity(), purchasableConfiguration, (purchasableSubscriptionStatusList, gamebaseException) -> {
                String purchasableSubscriptionStatusListJsonString = "";
                if (purchasableSubscriptionStatusList != null) {
                    // The status list is serialized as-is with Gson, without the receipt
                    // conversion.
                    purchasableSubscriptionStatusListJsonString = new Gson().toJson(purchasableSubscriptionStatusList);
                }
                NativeMessage nativeMessage = new NativeMessage(
                        engineMessage.scheme,
                        engineMessage.handle,
                        gamebaseException,
                        purchasableSubscriptionStatusListJsonString,
                        null);
                gamebaseListener.onSendMessage(message, nativeMessage);
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            NativeMessage nativeMessage = GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e);
            gamebaseListener.onSendMessage(message, nativeMessage);
        }

    }

    /**
     * Each value is the key its handler is registered under in the constructor, so the engine side
     * has to send this exact string.
     */
    private static class Scheme {
        public static final String PURCHASE_API_REQUEST_PURCHASE_SEQ = "gamebase://requestPurchaseSeq";
        public static final String PURCHASE_API_REQUEST_PURCHASE_PRODUCT_ID = "gamebase://requestPurchaseProductId";
        public static final String PURCHASE_API_REQUEST_PURCHASE_PRODUCT_ID_WITH_PAYLOAD = "gamebase://requestPurchaseProductIdWithPayload";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_OF_NOT_CONSUMED = "gamebase://requestItemListOfNotConsumed";
        public static final String PURCHASE_API_REQUEST_RETRY_TRANSACTION = "gamebase://requestRetryTransaction";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_PURCHASABLE = "gamebase://requestItemListPurchasable";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_AT_AP_CONSOLE = "gamebase://requestItemListAtIAPConsole";
        public static final String PURCHASE_API_SET_STORE_CODE = "gamebase://setStoreCode";
        public static final String PURCHASE_API_GET_STORE_CODE = "gamebase://getStoreCode";
        public static final String PURCHASE_API_REQUEST_ACTIVATED_PURCHASES = "gamebase://requestActivatedPurchases";
        public static final String PURCHASE_API_REQUEST_SUBSCRIPTIONS_STATUS = "gamebase://requestSubscriptionsStatus";
    }

    /**
     * Flattened copy of a PurchasableReceipt that Gson serializes for the engine side. The public
     * field names become the JSON keys, so renaming a field changes what the engine receives.
     * purchaseType itself is not copied; it survives only as the two boolean flags.
     */
    public class UnityPurchasableReceipt {

        public UnityPurchasableReceipt(PurchasableReceipt purchasableReceipt) {
            this.itemSeq = purchasableReceipt.itemSeq;
            this.price = purchasableReceipt.price;
            this.currency = purchasableReceipt.currency;
            this.paymentSeq = purchasableReceipt.paymentSeq;
            this.purchaseToken = purchasableReceipt.purchaseToken;
            this.marketItemId = purchasableReceipt.marketItemId;
            this.productType = purchasableReceipt.productType;
            this.userId = purchasableReceipt.userId;
            this.paymentId = purchasableReceipt.paymentId;
            this.originalPaymentId = purchasableReceipt.originalPaymentId;
            this.payload = purchasableReceipt.payload;
            this.purchaseTime = purchasableReceipt.purchaseTime;
            this.expiryTime = purchasableReceipt.expiryTime;
            this.gamebaseProductId = purchasableReceipt.gamebaseProductId;
            this.storeCode = purchasableReceipt.storeCode;

            // A switch on a null String throws NullPointerException, so a null purchaseType is
            // handled before the switch and sets both flags to false.
            if (purchasableReceipt.purchaseType == null) {
                isTestPurchase = false;
                isPromotion = false;
            } else {
                // Matching is exact and case-sensitive. "Test" sets only isTestPurchase and
                // "Promo" sets only isPromotion. Any other value, such as "test", leaves both
                // false.
                switch (purchasableReceipt.purchaseType) {
                    case "Test":
                        isTestPurchase = true;
                        isPromotion = false;
                        break;
                    case "Promo":
                        isTestPurchase = false;
                        isPromotion = true;
                        break;
                    default:
                        isTestPurchase = false;
                        isPromotion = false;
                }
            }
        }

        public long itemSeq;
        public float price;
        public String currency;
        public String paymentSeq;
        public String purchaseToken;
        public String marketItemId;
        public String productType;
        public String userId;
        public String paymentId;
        public String originalPaymentId;
        public String payload;
        public long purchaseTime;
        public long expiryTime;
        public String gamebaseProductId;
        public String storeCode;
        public boolean isPromotion;
        public boolean isTestPurchase;
    }
}
