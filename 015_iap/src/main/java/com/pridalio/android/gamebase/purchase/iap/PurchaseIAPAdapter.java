/*
 * Connects the game's Purchasable calls to the InAppPurchases SDK. init only logs the adapter and
 * SDK versions, and initializePurchase turns the zone string into a server phase and registers it,
 * with debug mode, app id, market and user, on the SDK. Each request method goes through
 * checkAndRequestPermissions and, once permission is granted, calls one SDK method. That method's
 * callback checks the exception, then the result, then parses the result's JSON text into a
 * Gamebase value object with ValueObject.fromJson. Two static fields are shared by every instance:
 * the purchase-in-progress flag that lets only one requestPurchase run at a time, and the pending
 * permission callback.
 */
package com.pridalio.android.gamebase.purchase.iap;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.nhnent.mobill.api.core.InAppServer;
import com.nhnent.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.iap.InAppPurchase;
import com.pridalio.android.iap.InAppPurchases;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapts the InAppPurchases SDK to the Purchasable interface. Every request first checks the
 * required permissions and only then calls the SDK. Each request ends in exactly one callback
 * call: an SDK exception goes through getResultError, a null or unparsable result becomes error
 * PURCHASE_EXTERNAL_LIBRARY_ERROR, and a denied permission becomes error USER_PERMISSION.
 */
public class PurchaseIAPAdapter implements Purchasable {
    /**
     * Short class name, used only as the log tag.
     */
    private static final String TAG = PurchaseIAPAdapter.class.getSimpleName();
    /**
     * Fully qualified class name, passed as the domain of every GamebaseError this class builds,
     * so errors from this adapter can be told apart by their domain.
     */
    private static final String DOMAIN = PurchaseIAPAdapter.class.getCanonicalName();

    /**
     * The same four permissions are both checked and, when the check fails, requested from the
     * user; adding a permission here makes every request method depend on it.
     */
    private static final List<String> REQUIRED_PERMISSIONS = new ArrayList<>(Arrays.asList(
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.READ_PHONE_STATE"));

    /**
     * Guards requestPurchase only. Being static, it is shared by all adapter instances. It is set
     * before the permission check and must be cleared on every path that ends a purchase, or every
     * later purchase fails with PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING.
     */
    private static boolean IS_PROCESSING_PURCHASE = false;

    /**
     * Static synchronized, so the lock is the class object; reads and writes from the SDK callback
     * thread and from the caller's thread take the same lock and see each other's latest value.
     */
    private static synchronized boolean getIsProcessingPurchase() {
        return IS_PROCESSING_PURCHASE;
    }

    /**
     * Only requestPurchase writes the flag: true before the permission check, false at the end of
     * each of its callback paths.
     */
    private static synchronized void setIsProcessingPurchase(boolean processingPurchase) {
        IS_PROCESSING_PURCHASE = processingPurchase;
    }

    /**
     * Maps an SDK exception to a GamebaseException, and returns null only for a null exception,
     * which callers treat as success. The first InAppExceptionType with the same error code
     * decides the result. USER_CANCEL gives PURCHASE_USER_CANCELED and
     * INAPP_ONGATE_CASH_INSUFFICIENT_ERROR gives PURCHASE_NOT_ENOUGH_CASH. Any other match gives
     * PURCHASE_EXTERNAL_LIBRARY_ERROR wrapping the original exception, and so does no match.
     */
    private GamebaseException getResultError(InAppPurchaseException exception) {
        // A null exception is how the SDK signals no error, so returning null here lets each
        // callback go on to check the result.
        if (exception == null) {
            return null;
        }

        // getErrorCode and the enum scan both run inside the try, so any runtime failure while
        // reading the code falls to the catch below and still yields an error instead of throwing
        // into the SDK callback.
        try {
            int errorCode = exception.getErrorCode();

            // Linear scan over the enum constants in declaration order, so if two constants shared
            // a code the earlier one would win. Example: a code equal to USER_CANCEL's code
            // returns PURCHASE_USER_CANCELED at the first match and the scan stops.
            for (InAppExceptionType errorType : InAppExceptionType.values()) {
                if (errorType.getErrorCode() == errorCode) {
                    // A user cancel is logged only at debug level, while the cash shortfall below
                    // and every other matched code log at warning level.
                    if (errorType == InAppExceptionType.USER_CANCEL) {
                        Logger.d(TAG, "User canceled purchase.");
                        return GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_USER_CANCELED);
                    }
                    if (errorType == InAppExceptionType.INAPP_ONGATE_CASH_INSUFFICIENT_ERROR) {
                        Logger.w(TAG, "Ongate cash is insufficient");
                        return GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_ENOUGH_CASH);
                    }

                    // For a matched type other than the two special ones, the enum constant's
                    // message is appended. The nested GamebaseException keeps the SDK exception's
                    // simple class name as its domain, the numeric code, the message, and the SDK
                    // exception as its cause.
                    Logger.w(TAG, "[InAppPurchaseException] errorType : " + errorType.getMessage() + ", exception : " + exception.getMessage());
                    return GamebaseError.newErrorWithAppendMessage(DOMAIN,
                            GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                            errorType.getMessage(),
                            new GamebaseException(InAppPurchaseException.class.getSimpleName(), errorCode, exception.getMessage(), exception));
                }
            }
        } catch (Exception e) {
            // Reached only if reading the code or scanning threw; the message of that failure is
            // appended and the SDK exception itself is attached as is.
            return GamebaseError.newErrorWithAppendMessage(DOMAIN,
                    GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                    "There is not errorCode in the InAppPurchaseException : " + e.getLocalizedMessage(),
                    exception);
        }

        // Reached when no enum constant carries the exception's code, so an unknown code still
        // ends as PURCHASE_EXTERNAL_LIBRARY_ERROR and is never treated as success.
        return GamebaseError.newErrorWithAppendMessage(DOMAIN,
                GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                "There is not defined errorType in the InAppPurchaseErrorType.",
                exception);
    }

    /**
     *  Callback for all permissions granted or denied.
     */
    public interface PermissionCheckCallback {
        /**
         * Called when the permissions are already granted or once the user grants them; every
         * request method starts its SDK call from here.
         */
        void onSuccess();
        /**
         * Called with the permission error when the request is refused; callers log it and report
         * USER_PERMISSION instead.
         */
        void onError(GamebaseException e);
    }

    /**
     * The pending permission request's callback, kept reachable here: PermissionsUtil holds it
     * only weakly.
     */
    private static PermissionsUtil.RequestPermissionCallback sPermissionCallback;

    /**
     * Check the required permissions and request the permissions to the user if not granted.
     * @param context  {@link Context}
     * @param callback {@link PermissionCheckCallback}
     */
    private static void checkAndRequestPermissions(
                @NonNull final Context context,
                @NonNull final PermissionCheckCallback callback) {
        // When the check passes, the callback runs synchronously, before this method returns;
        // otherwise the outcome arrives later through PermissionsUtil.
        if (PermissionsUtil.checkPermissions(context, REQUIRED_PERMISSIONS)) {
            Logger.v(TAG, "All permissions granted.");
            callback.onSuccess();
        } else {
            Logger.d(TAG, "checkAndRequestPermissions.requestPermissions()");
            // The anonymous callback is assigned to the static field inside the argument list, so
            // the reference is stored before requestPermissions runs. Each request that has to ask
            // the user overwrites the field, so only the latest pending callback is held here.
            PermissionsUtil.requestPermissions(
                    context,
                    REQUIRED_PERMISSIONS,
                    sPermissionCallback = new PermissionsUtil.RequestPermissionCallback() {
                        @Override
                        public void onSuccess() {
                            // Forwards a grant to the caller's callback, which then makes its SDK
                            // call on whatever thread delivers this grant.
                            Logger.v(TAG, "checkAndRequestPermissions.onSuccess()");
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(GamebaseException e) {
                            Logger.w(TAG, "checkAndRequestPermissions.onError()");
                            Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                            // The original permission error is passed up, but every caller
                            // replaces it with error USER_PERMISSION.
                            callback.onError(e);
                        }
                    }
            );
        }
    }

    /**
     * Only logs the adapter build string and the version reported by the SDK; it sets no state and
     * registers nothing.
     */
    @Override
    public void init() {
        String sdkVersion = InAppPurchases.getSdkVersion();
        Logger.d(TAG, "IAP Adapter Version: " + PurchaseAdapterVersion.BUILD);
        Logger.d(TAG, "IAP SDK Version: " + sdkVersion);
    }

    /**
     * Registers configuration on the SDK's static InAppPurchase object, so the values apply to
     * every later request in the process, not only to this adapter instance.
     */
    @Override
    public void initializePurchase(@NonNull String zone, boolean isDebug, long appId, @NonNull String marketCode, @NonNull String userId) {
        Logger.d(TAG, "initializePurchase(" + zone + ", " + isDebug + ", " + appId + ", " + marketCode + ", " + userId + ")");

        // REAL is both the starting value and the default below, so an unknown zone still
        // registers a phase.
        InAppServer serverPhase = InAppServer.REAL;
        // Matching is exact and case-sensitive: "alpha" gives ALPHA and "beta" gives BETA, while
        // "Alpha" or "" falls to default and gives REAL. Switching on a null string would throw
        // NullPointerException, which is why zone is NonNull.
        switch(zone) {
            case "alpha":
                serverPhase = InAppServer.ALPHA;
                break;
            case "beta":
                serverPhase = InAppServer.BETA;
                break;
            case "real":
            default:
                serverPhase = InAppServer.REAL;
                break;
        }

        // Phase, debug mode and app id are registered before the market id, so they are already
        // set even if the market id registration below fails.
        InAppPurchases.InAppPurchase.registerServerPhase(serverPhase);
        InAppPurchases.InAppPurchase.setDebugMode(isDebug);
        InAppPurchases.InAppPurchase.registerAppId(appId);

        try {
            // An empty market code skips registration, leaving whatever market id the SDK already
            // has. A failure while registering is logged and swallowed, so initialization still
            // goes on to register the user id.
            if (!TextUtils.isEmpty(marketCode)) {
                InAppPurchases.InAppPurchase.registerMarketId(marketCode);
            }
        } catch (Exception e) {
            Logger.e(TAG, "[Exception] InAppPurchases.InAppPurchase.registerMarketId(" + marketCode + ") : " + e.getMessage());
        }

        // Registered last and outside the try, so an exception here propagates to the caller.
        InAppPurchases.InAppPurchase.registerUserId(userId);
    }

    /**
     * For an accepted call the callback gets exactly one of onSuccess or onError, whichever SDK or
     * permission path ends it. A rejected call gets onError at once, on the caller's thread,
     * before this method returns.
     */
    @Override
    public void requestPurchase(
                @NonNull final Activity activity,
                final long purchasableSequence,
                @NonNull final PurchaseCallback<PurchasableReceipt> callback) {
        Logger.d(TAG, "requestPurchase(" + purchasableSequence + ")");
        // Only one purchase may run at a time. A second call fails with
        // PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING and leaves the running purchase's flag set.
        if (getIsProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.");
            callback.onError(GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING));
            return;
        }
        // Set before permissions are checked, so a second requestPurchase made while the
        // permission dialog is showing is already rejected.
        setIsProcessingPurchase(true);

        // The Activity serves as the Context for the permission check and request, and is also
        // handed to the SDK for the purchase flow.
        checkAndRequestPermissions(
                activity,
                new PermissionCheckCallback() {
                    @Override
                    public void onSuccess() {
                        // The SDK's purchase call gets the activity and the sequence number
                        // unchanged; the adapter does not check the sequence value.
                        InAppPurchases.InAppPurchase.requestPurchase(
                                activity,
                                purchasableSequence,
                                new InAppPurchase.PurchaseCallback() {
                                    @Override
                                    public void onCallback(JSONObject result, InAppPurchaseException exception) {
                                        Logger.d(TAG, "requestPurchase.onCallback()");

                                        // The exception is checked before the result, so when the
                                        // SDK passes both an exception and a result, the result is
                                        // ignored and only the error is reported.
                                        GamebaseException gamebaseException = getResultError(exception);
                                        if (gamebaseException != null) {
                                            callback.onError(gamebaseException);
                                            // Each exit clears the flag only after the callback
                                            // returns, so a purchase started from inside the
                                            // callback is rejected with
                                            // PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING.
                                            setIsProcessingPurchase(false);
                                            return;
                                        }

                                        // Reached only with a null exception; a null result then
                                        // still ends as an error, so onSuccess never receives null
                                        // from this path.
                                        if (result == null) {
                                            Logger.w(TAG, "exception/result : null");
                                            callback.onError(GamebaseError.newErrorWithAppendMessage(
                                                    DOMAIN,
                                                    GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                    "The 'result(JSONObject)' is null!"));
                                            setIsProcessingPurchase(false);
                                            return;
                                        }

                                        // The full result JSON is logged at info level before
                                        // parsing, so it appears in the log even when the parse
                                        // then fails.
                                        Logger.i(TAG, "result : " + result.toString());
                                        PurchasableReceipt resultReceipt;
                                        try {
                                            // The JSONObject is turned back into text and parsed
                                            // into a PurchasableReceipt; any parse failure becomes
                                            // PURCHASE_EXTERNAL_LIBRARY_ERROR.
                                            resultReceipt = ValueObject.fromJson(
                                                    result.toString(),
                                                    new TypeToken<PurchasableReceipt>() {}.getType());
                                        } catch (Exception e) {
                                            callback.onError(GamebaseError.newErrorWithAppendMessage(
                                                    DOMAIN,
                                                    GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                    "Can't parse the JSON data to the PurchasableReceipt instance!"));
                                            setIsProcessingPurchase(false);
                                            return;
                                        }

                                        // Reaching here means no exception, a non-null result and
                                        // a successful parse; this is the only onSuccess call in
                                        // this request.
                                        callback.onSuccess(resultReceipt);
                                        setIsProcessingPurchase(false);
                                    }
                                }
                        );
                    }

                    // Permission was refused, so the SDK was never called and no SDK callback will
                    // come; the flag must be cleared here too.
                    @Override
                    public void onError(GamebaseException e) {
                        Logger.w(TAG, "requestPurchase().Permission denied : " + e.toString());
                        // The permission error is replaced by code USER_PERMISSION; its details
                        // reach only the log.
                        callback.onError(GamebaseError.newError(DOMAIN, GamebaseError.USER_PERMISSION));
                        setIsProcessingPurchase(false);
                    }
                }
        );
    }

    /**
     * Has no purchase guard, so it may run while a purchase is still in progress, and several of
     * these calls may overlap.
     */
    @Override
    public void requestItemListOfNotConsumed(
                @NonNull final Activity activity,
                @NonNull final PurchaseCallback<List<PurchasableReceipt>> callback) {
        Logger.d(TAG, "requestItemListOfNotConsumed()");

        checkAndRequestPermissions(
                activity,
                new PermissionCheckCallback() {
                    @Override
                    public void onSuccess() {
                        // Asks the SDK for the purchases it reports as not yet consumed; the
                        // result is expected as a JSON array of receipts.
                        InAppPurchases.InAppPurchase.queryPurchases(
                                activity,
                                new InAppPurchase.PurchaseListCallback() {
                                    @Override
                                    public void onCallback(JSONArray result, InAppPurchaseException exception) {
                                        Logger.d(TAG, "requestItemListOfNotConsumed.onCallback()");

                                        // Same order as in requestPurchase: error, then null
                                        // result, then parse; here no flag needs clearing on any
                                        // path.
                                        GamebaseException gamebaseException = getResultError(exception);
                                        if (gamebaseException != null) {
                                            callback.onError(gamebaseException);
                                            return;
                                        }

                                        if (result == null) {
                                            Logger.w(TAG, "exception/result : null");
                                            callback.onError(GamebaseError.newErrorWithAppendMessage(
                                                    DOMAIN,
                                                    GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                    "The 'result(JSONArray)' is null!"));
                                            return;
                                        }

                                        Logger.i(TAG, "result : " + result.toString());
                                        List<PurchasableReceipt> resultList;
                                        try {
                                            // The anonymous TypeToken subclass keeps the element
                                            // type List<PurchasableReceipt> at runtime, which a
                                            // plain List class literal would lose to erasure, so
                                            // Gson builds receipt objects rather than maps. An
                                            // empty JSON array "[]" parses to an empty list and is
                                            // reported through onSuccess, not as an error.
                                            resultList = ValueObject.fromJson(
                                                    result.toString(),
                                                    new TypeToken<List<PurchasableReceipt>>() {}.getType());
                                        } catch (Exception e) {
                                            callback.onError(GamebaseError.newErrorWithAppendMessage(
                                                    DOMAIN,
                                                    GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                    "Can't parse the JSON data to the list of the 'PurchasableReceipt' instance!"));
                                            return;
                                        }

                                        // Called with the parsed list, which is empty when the SDK
                                        // reports nothing pending.
                                        callback.onSuccess(resultList);
                                    }
                                }
                        );
                    }

                    // Like every request other than requestPurchase, a refusal only reports
                    // USER_PERMISSION; no shared state needs resetting.
                    @Override
                    public void onError(GamebaseException e) {
                        Logger.w(TAG, "requestItemListOfNotConsumed().Permission denied : " + e.toString());
                        callback.onError(GamebaseError.newError(DOMAIN, GamebaseError.USER_PERMISSION));
                    }
                }
        );
    }

    /**
     * Asks the SDK to process the purchases it considers incomplete, and reports the SDK's single
     * JSON object result.
     */
    @Override
    public void requestRetryTransaction(
            @NonNull final Activity activity,
            @NonNull final PurchaseCallback<PurchasableRetryTransactionResult> callback) {
        Logger.d(TAG, "requestRetryTransaction()");

        checkAndRequestPermissions(
                activity,
                new PermissionCheckCallback() {
                    @Override
                    public void onSuccess() {
                        // The SDK gets only the activity and the callback; which purchases count
                        // as incomplete is decided inside the SDK.
                        InAppPurchases.InAppPurchase.processesIncompletePurchases(
                                activity,
                                new InAppPurchase.IncompletePurchasesCallback() {
                                    @Override
                                    public void onCallback(JSONObject result, InAppPurchaseException exception) {
                                        Logger.d(TAG, "requestRetryTransaction.onCallback()");

                                        // Same three-stage check as the other requests, but the
                                        // result here is one JSONObject, not an array.
                                        GamebaseException gamebaseException = getResultError(exception);
                                        if (gamebaseException != null) {
                                            callback.onError(gamebaseException);
                                            return;
                                        }

                                        if (result == null) {
                                            Logger.w(TAG, "exception/result : null");
                                            callback.onError(GamebaseError.newErrorWithAppendMessage(
                                                    DOMAIN,
                                                    GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                    "The 'result(JSONObject)' is null!"));
                                            return;
                                        }

                                        Logger.i(TAG, "result : " + result.toString());
                                        PurchasableRetryTransactionResult resultList;
                                        try {
                                            // The whole JSON object maps to one
                                            // PurchasableRetryTransactionResult; a parse failure
                                            // is reported with that type's name in the message.
                                            resultList = ValueObject.fromJson(
                                                    result.toString(),
                                                    new TypeToken<PurchasableRetryTransactionResult>() {}.getType());
                                        } catch (Exception e) {
                                            callback.onError(GamebaseError.newErrorWithAppendMessage(
                                                    DOMAIN,
                                                    GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                    "Can't parse the JSON data to the PurchasableRetryTransactionResult instance!"));
                                            return;
                                        }

                                        // onSuccess receives the parsed object; a null result was
                                        // already turned into an error above.
                                        callback.onSuccess(resultList);
                                    }
                                }
                        );
                    }

                    @Override
                    public void onError(GamebaseException e) {
                        Logger.w(TAG, "requestRetryTransaction().Permission denied : " + e.toString());
                        callback.onError(GamebaseError.newError(DOMAIN, GamebaseError.USER_PERMISSION));
                    }
                }
        );
    }

    /**
     * Lists the items that can be bought, as returned by the SDK's queryItems.
     */
    @Override
    public void requestItemListPurchasable(
                @NonNull final Activity activity,
                @NonNull final PurchaseCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListPurchasable()");

        checkAndRequestPermissions(
                activity,
                new PermissionCheckCallback() {
                    @Override
                    public void onSuccess() {
                        // Same SDK call as requestItemListAtMarketConsole below, with the same
                        // parse into a list of PurchasableItem, so the two methods report the same
                        // data in the same shape.
                        InAppPurchases.InAppPurchase.queryItems(
                                activity,
                                new InAppPurchase.ItemListCallback() {
                                    @Override
                                    public void onCallback(JSONArray result, InAppPurchaseException exception) {
                                        Logger.d(TAG, "requestItemListPurchasable.onCallback()");

                                        // Errors are mapped through getResultError, so a user
                                        // cancel or cash shortfall here is reported with the same
                                        // codes as in a purchase.
                                        GamebaseException gamebaseException = getResultError(exception);
                                        if (gamebaseException != null) {
                                            callback.onError(gamebaseException);
                                            return;
                                        }

                                        if (result == null) {
                                            Logger.w(TAG, "exception/result : null");
                                            callback.onError(GamebaseError.newErrorWithAppendMessage(
                                                    DOMAIN,
                                                    GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                    "The 'result(JSONArray)' is null!"));
                                            return;
                                        }

                                        Logger.i(TAG, "result : " + result.toString());
                                        List<PurchasableItem> resultList;
                                        try {
                                            // A JSON array of item objects becomes
                                            // List<PurchasableItem>; if any element cannot be
                                            // mapped, the whole parse fails and no partial list is
                                            // delivered.
                                            resultList = ValueObject.fromJson(
                                                    result.toString(),
                                                    new TypeToken<List<PurchasableItem>>() {}.getType());
                                        } catch (Exception e) {
                                            callback.onError(GamebaseError.newErrorWithAppendMessage(
                                                    DOMAIN,
                                                    GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                    "Can't parse the JSON data to the list of the 'PurchasableItem' instance!"));
                                            return;
                                        }

                                        callback.onSuccess(resultList);
                                    }
                                }
                        );
                    }

                    @Override
                    public void onError(GamebaseException e) {
                        Logger.w(TAG, "requestItemListPurchasable().Permission denied : " + e.toString());
                        callback.onError(GamebaseError.newError(DOMAIN, GamebaseError.USER_PERMISSION));
                    }
                }
        );
    }

    /**
     * Lists items as returned by the SDK's queryTCConsoleItems, not the queryItems used by the
     * other two item-list methods.
     */
    @Override
    public void requestItemListAtIAPConsole(
                @NonNull final Activity activity,
                @NonNull final PurchaseCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListAtIAPConsole()");

        checkAndRequestPermissions(
                activity,
                new PermissionCheckCallback() {
                    @Override
                    public void onSuccess() {
                        // Apart from the SDK method called, the flow matches
                        // requestItemListPurchasable: permission check, error, null result, parse.
                        InAppPurchases.InAppPurchase.queryTCConsoleItems(
                                activity,
                                new InAppPurchase.ItemListCallback() {
                                    @Override
                                    public void onCallback(JSONArray result, InAppPurchaseException exception) {
                                        Logger.d(TAG, "requestItemListAtIAPConsole.onCallback()");

                                        GamebaseException gamebaseException = getResultError(exception);
                                        if (gamebaseException != null) {
                                            callback.onError(gamebaseException);
                                            return;
                                        }

                                        if (result == null) {
                                            Logger.w(TAG, "exception/result : null");
                                            callback.onError(GamebaseError.newErrorWithAppendMessage(
                                                    DOMAIN,
                                                    GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                    "The 'result(JSONArray)' is null!"));
                                            return;
                                        }

                                        Logger.i(TAG, "result : " + result.toString());
                                        List<PurchasableItem> resultList;
                                        try {
                                            resultList = ValueObject.fromJson(
                                                    result.toString(),
                                                    new TypeToken<List<PurchasableItem>>() {}.getType());
                                        } catch (Exception e) {
                                            callback.onError(GamebaseError.newErrorWithAppendMessage(
                                                    DOMAIN,
                                                    GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                    "Can't parse the JSON data to the list of the 'PurchasableItem' instance!"));
                                            return;
                                        }

                                        callback.onSuccess(resultList);
                                    }
                                }
                        );
                    }

                    @Override
                    public void onError(GamebaseException e) {
                        Logger.w(TAG, "requestItemListAtIAPConsole().Permission denied : " + e.toString());
                        callback.onError(GamebaseError.newError(DOMAIN, GamebaseError.USER_PERMISSION));
                    }
                }
        );
    }

    /**
     * Calls queryItems, the same SDK method as requestItemListPurchasable, so both methods deliver
     * identical results for the same SDK state.
     */
    @Override
    public void requestItemListAtMarketConsole(
                @NonNull final Activity activity,
                @NonNull final PurchaseCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListAtMarketConsole()");

        checkAndRequestPermissions(
                activity,
                new PermissionCheckCallback() {
                    @Override
                    public void onSuccess() {
                        InAppPurchases.InAppPurchase.queryItems(
                                activity,
                                new InAppPurchase.ItemListCallback() {
                                    @Override
                                    public void onCallback(JSONArray result, InAppPurchaseException exception) {
                                        Logger.d(TAG, "requestItemListAtMarketConsole.onCallback()");

                                        // Each handler reports an error once and returns; nothing
                                        // here retries the SDK call.
                                        GamebaseException gamebaseException = getResultError(exception);
                                        if (gamebaseException != null) {
                                            callback.onError(gamebaseException);
                                            return;
                                        }

                                        if (result == null) {
                                            Logger.w(TAG, "exception/result : null");
                                            callback.onError(GamebaseError.newErrorWithAppendMessage(
                                                    DOMAIN,
                                                    GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                    "The 'result(JSONArray)' is null!"));
                                            return;
                                        }

                                        Logger.i(TAG, "result : " + result.toString());
                                        List<PurchasableItem> resultList;
                                        try {
                                            // The parse and its error message are the same as in
                                            // the other two item-list methods.
                                            resultList = ValueObject.fromJson(
                                                    result.toString(),
                                                    new TypeToken<List<PurchasableItem>>() {}.getType());
                                        } catch (Exception e) {
                                            callback.onError(GamebaseError.newErrorWithAppendMessage(
                                                    DOMAIN,
                                                    GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                                                    "Can't parse the JSON data to the list of the 'PurchasableItem' instance!"));
                                            return;
                                        }

                                        callback.onSuccess(resultList);
                                    }
                                }
                        );
                    }

                    // Only the method name in the log differs from the other denial handlers; the
                    // reported error is the same USER_PERMISSION.
                    @Override
                    public void onError(GamebaseException e) {
                        Logger.w(TAG, "requestItemListAtMarketConsole().Permission denied : " + e.toString());
                        callback.onError(GamebaseError.newError(DOMAIN, GamebaseError.USER_PERMISSION));
                    }
                }
        );
    }


}
