/*
 * Wraps the purchase adapter loaded by reflection behind one instance and forwards each store
 * request to it, turning the adapter's success or error into one data callback. init must run
 * first: it loads the adapter, calls the adapter's init and sets the two fields that every request
 * reads. Before each forwarded call, initializePurchase sends the current zone, debug flag, store
 * app ID and user ID to the adapter, so the next request picks up any change of login or launching
 * data. The user and app IDs are read from the GamebaseAuth, GamebaseLaunching and
 * GamebaseSystemInfo singletons at that moment.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;

import java.util.List;

/**
 * Process-wide singleton that routes purchase calls to the "IAP" adapter loaded by reflection.
 * mPurchase is null when no adapter could be loaded. Every request method checks, in order, for a
 * null adapter (NOT_SUPPORTED), a failed init (PURCHASE_NOT_INITIALIZED) and no login
 * (NOT_LOGGED_IN), and reports each through the callback without throwing.
 */
final class GamebasePurchase {
    private final static String TAG = GamebasePurchase.class.getSimpleName();
    /**
     * Canonical class name, used as the domain of every error this class builds.
     */
    private final static String DOMAIN = GamebasePurchase.class.getCanonicalName();

    /**
     * Provider name that switches getPurchaseUserId from the account user ID to the user ID issued
     * by this provider.
     */
    private final static String AUTH_IDP_USING_PROVIDER_USERID = "ongame";

    /**
     * Set by init. It stays null when no adapter could be loaded or init has not run.
     */
    private Purchasable mPurchase = null;
    /**
     * Becomes true only after the adapter's init returns without throwing. A repeated init clears
     * it first when it was true.
     */
    private boolean mInitialized = false;

    private GamebasePurchase() {
    }

    static GamebasePurchase getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Holder idiom: class loading creates INSTANCE once, on the first getInstance call, with no
     * explicit locking.
     */
    private static class Singleton {
        private static final GamebasePurchase INSTANCE = new GamebasePurchase();
    }

    private GamebaseException newErrorNotSupported() {
        return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_SUPPORTED, "Purchase adapter is not exist");
    }

    /**
     * Chooses the ID sent to the adapter. A last-login provider such as "ONGAME" matches
     * AUTH_IDP_USING_PROVIDER_USERID case-insensitively and selects that provider's user ID. Any
     * other provider, and a null one (equalsIgnoreCase returns false), falls through to the
     * account user ID.
     */
    String getPurchaseUserId() {
        String purchaseUserId;
        if (AUTH_IDP_USING_PROVIDER_USERID.equalsIgnoreCase(GamebaseAuth.getInstance().getLastLoggedInProvider())) {
            purchaseUserId = GamebaseAuth.getInstance().getAuthProviderUserId(AUTH_IDP_USING_PROVIDER_USERID);
        } else {
            purchaseUserId = GamebaseAuth.getInstance().getUserId();
        }

        return purchaseUserId;
    }

    /**
     * Reads the store's IAP ID from the launching info and parses it as a long. A null anywhere in
     * that chain, text such as "abc", or a number too big for a long like "99999999999999999999"
     * throws inside the try, is logged, and 0 is returned, so the caller never sees the exception.
     */
    long getPurchaseAppId(String store) {
        long purchaseAppId = 0;
        try {
            String appId = GamebaseLaunching.getInstance().getLaunchingInfo().getIapId(store);
            purchaseAppId = Long.parseLong(appId);
        } catch (Exception e) {
            Logger.e(TAG, "[Exception] AppID is not valid : " + e.getMessage());
        }

        return purchaseAppId;
    }

    void init(@NonNull Activity activity) {
        Logger.d(TAG, "initializePurchase()");

        // After an init that succeeded, a repeat call drops the old adapter before reloading. If
        // the reload then fails, mPurchase is null and requests answer NOT_SUPPORTED.
        if (mInitialized) {
            mInitialized = false;
            mPurchase = null;
        }

        try {
            mPurchase = PurchaseProvider.newPurchasable("IAP");
        } catch (ReflectionException e) {
            // A missing adapter is handled as a normal case: the method returns with mInitialized
            // false and no exception reaches the caller.
            Logger.d(TAG, "There is not purchase module in this project");
            return;
        }

        // If this throws, mPurchase is already set but mInitialized stays false, so requests fail
        // with PURCHASE_NOT_INITIALIZED rather than the not-supported error.
        mPurchase.init();

        // Set only after the adapter's init has returned, so a request never reaches an adapter
        // whose init threw.
        mInitialized = true;
    }

    /**
     * Pushes the session parameters into the adapter just before a request and does nothing when
     * init did not finish. The same store code is used both to look up the app ID and as the store
     * argument. An invalid ID therefore reaches the adapter as 0 together with that store.
     */
    private void initializePurchase() {
        if (!mInitialized) {
            return;
        }

        String store = GamebaseSystemInfo.getInstance().getStoreCode();
        mPurchase.initializePurchase(GamebaseSystemInfo.getInstance().getZoneType(),
                                     GamebaseSystemInfo.getInstance().isDebugMode(),
                                     getPurchaseAppId(store),
                                     store,
                                     getPurchaseUserId());
    }

    /**
     * purchaseSeq is passed to the adapter unchanged. Each adapter result reaches the caller as
     * (receipt, null) on success or (null, error) on failure, and the error is logged with its
     * domain, code and message first.
     */
    void requestPurchase(@NonNull Activity activity,
                                long purchaseSeq,
                                @NonNull final GamebaseDataCallback<PurchasableReceipt> callback) {
        Logger.d(TAG, "requestPurchase(" + purchaseSeq + ")");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        // Runs after the guards, so the adapter receives the user ID of the session that just
        // passed the login check.
        initializePurchase();

        mPurchase.requestPurchase(activity, purchaseSeq, new Purchasable.PurchaseCallback<PurchasableReceipt>() {
            @Override
            public void onSuccess(PurchasableReceipt result) {
                Logger.d(TAG, "requestPurchase.onSuccess()");
                Logger.i(TAG, "result : " + result.toString());

                callback.onCallback(result, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestPurchase.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");

                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Follows the same guard order, parameter refresh and callback mapping as requestPurchase. The
     * adapter's list of receipts is passed to the caller as it was given.
     */
    void requestItemListOfNotConsumed(@NonNull Activity activity,
                                             @NonNull final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        Logger.d(TAG, "requestItemListOfNotConsumed()");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        initializePurchase();

        mPurchase.requestItemListOfNotConsumed(activity, new Purchasable.PurchaseCallback<List<PurchasableReceipt>>() {
            @Override
            public void onSuccess(List<PurchasableReceipt> result) {
                Logger.d(TAG, "requestItemListOfNotConsumed.onSuccess()");
                Logger.i(TAG, "result : " + result.toString());

                callback.onCallback(result, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListOfNotConsumed.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");

                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same flow as requestPurchase without an argument of its own. The adapter's retry-transaction
     * result is passed through unchanged, and errors keep the adapter's own domain and code.
     */
    void requestRetryTransaction(@NonNull Activity activity,
                                        @NonNull final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
        Logger.d(TAG, "requestRetryTransaction()");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        initializePurchase();

        mPurchase.requestRetryTransaction(activity, new Purchasable.PurchaseCallback<PurchasableRetryTransactionResult>() {
            @Override
            public void onSuccess(PurchasableRetryTransactionResult result) {
                Logger.d(TAG, "requestRetryTransaction.onSuccess()");
                Logger.i(TAG, "result : " + result.toString());

                callback.onCallback(result, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestRetryTransaction.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");

                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same guarded flow. The adapter's list of PurchasableItem is handed to the caller without
     * filtering.
     */
    void requestItemListPurchasable(@NonNull Activity activity,
                                           @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListPurchasable()");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        initializePurchase();

        mPurchase.requestItemListPurchasable(activity, new Purchasable.PurchaseCallback<List<PurchasableItem>>() {
            @Override
            public void onSuccess(List<PurchasableItem> result) {
                Logger.d(TAG, "requestItemListPurchasable.onSuccess()");
                Logger.i(TAG, "result : " + result.toString());

                callback.onCallback(result, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListPurchasable.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");

                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same guarded flow as the other item-list queries. Only the adapter method called differs.
     */
    void requestItemListAtIAPConsole(@NonNull Activity activity,
                                            @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListAtIAPConsole()");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        initializePurchase();

        mPurchase.requestItemListAtIAPConsole(activity, new Purchasable.PurchaseCallback<List<PurchasableItem>>() {
            @Override
            public void onSuccess(List<PurchasableItem> result) {
                Logger.d(TAG, "requestItemListAtIAPConsole.onSuccess()");
                Logger.i(TAG, "result : " + result.toString());

                callback.onCallback(result, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListAtIAPConsole.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");

                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same guarded flow as the other item-list queries. Only the adapter method called differs.
     */
    void requestItemListAtMarketConsole(@NonNull Activity activity,
                                               @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListAtMarketConsole()");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        initializePurchase();

        mPurchase.requestItemListAtMarketConsole(activity, new Purchasable.PurchaseCallback<List<PurchasableItem>>() {
            @Override
            public void onSuccess(List<PurchasableItem> result) {
                Logger.d(TAG, "requestItemListAtMarketConsole.onSuccess()");
                Logger.i(TAG, "result : " + result.toString());

                callback.onCallback(result, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListAtMarketConsole.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");

                callback.onCallback(null, e);
            }
        });
    }

    /**
     * The purchases that are active (subscriptions). The IAP adapter of this generation
     * (Purchasable) has no such query, so with an adapter the answer is "not supported" too.
     */
    void requestActivatedPurchases(@NonNull Activity activity,
                                   @NonNull final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        Logger.d(TAG, "requestActivatedPurchases()");

        if (mPurchase == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        // Unlike the other requests, this one has no mInitialized check. After a failed init, a
        // logged-in caller still gets NOT_SUPPORTED with the method name appended, not
        // PURCHASE_NOT_INITIALIZED.
        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_SUPPORTED, "requestActivatedPurchases"));
    }
}
