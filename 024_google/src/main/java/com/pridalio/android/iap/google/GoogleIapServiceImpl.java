/*
 * Implements the Google Play IAP service on top of GoogleIapClient. Login, query, purchase and
 * update calls become GoogleIapTasks tasks run on a lazily created IapTaskExecutor, and their
 * results are posted back on the UI thread. startSetup runs the setup task, marks setupDone and
 * logs in the user captured when it was called; setUserId logs in a changed user only after setup
 * is done. Client purchase updates pass through a purchasesUpdated task, and non-empty results,
 * like failed launches, reach purchasesUpdatedListener. dispose shuts down the executor and clears
 * the user, listener and setup flag; the next call creates a new executor.
 */
package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.function.BiConsumer;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapSubscriptionStatus;
import com.pridalio.android.iap.IapTaskExecutor;
import com.pridalio.android.iap.google.log.GoogleLogger;
import com.pridalio.android.iap.google.task.GoogleIapTasks;
import com.pridalio.android.audit.SdkUsageLogger;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.Collections;
import java.util.List;

/**
 * Serves as the client's PurchasesListener through Builder.setListener(this), so purchase
 * callbacks from GoogleIapClientImpl land in onPurchasesUpdated here.
 */
class GoogleIapServiceImpl extends GoogleIapService implements GoogleIapClient.PurchasesListener {

    private static final String TAG = "GoogleIapService";

    @NonNull
    private final Context context;

    @NonNull
    private final GoogleIapClient billingClient;

    /**
     * GoogleIapClient 가 수행하는 작업의 유저.
     * <p>null 값을 가지고 있을 경우, 로그인이 수행되지 않음.</p>
     */
    @Nullable
    private GoogleIapUser user;

    @Nullable
    private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * GoogleIapService 가 요청한 작업(GoogleIapTask) 을 실행하는 객체.
     */
    @Nullable
    private IapTaskExecutor taskExecutor;

    /**
     * 글로벌(Google Play) 결제 설정 작업이 완료되었는 지의 여부.
     */
    private boolean setupDone;

    /* package */ GoogleIapServiceImpl(@NonNull Context context, @NonNull String appKey,
            @NonNull IapService.PurchasesUpdatedListener purchasesUpdatedListener,
            @NonNull ServiceZone serviceZone) {
        this.context = context;

        this.billingClient = new GoogleIapClient.Builder(context)
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setListener(this)
                .build();

        // Starts with no user, so no login task runs until setUserId supplies a non-empty id.
        this.user = null;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * {@inheritDoc}
     */
    @UiThread
    @Override
    public void startSetup(@NonNull final IapService.SetupFinishedListener listener) {

        IapLog.d(TAG, "Start setup the google billing service." +
                "\n- appKey: " + billingClient.getAppKey() +
                "\n- serviceZone: " + billingClient.getServiceZone());

        Validate.runningOnUiThread(
                "GoogleIapService#startSetup() method should be called from the UI thread");

        // Captured before the task starts, so the login after setup uses the user set when
        // startSetup was called.
        final GoogleIapUser currentUser = this.user;
        // The setup task is executed directly with an empty callback rather than through
        // getTaskExecutor, so it is not submitted to taskExecutor.
        GoogleIapTasks.forClient(billingClient)
                .startSetup(currentUser,
                        // 글로벌(Google Play) 결제 설정 작업이 완료된 후 작업.
                        new IapService.SetupFinishedListener() {
                            @Override
                            public void onSetupFinished(@NonNull IapResult result) {
                                // Set whatever the result code is, so later setUserId calls log in
                                // even after a failed setup.
                                setupDone = true;

                                // 설정 시점의 유저가 있으면 로그인 수행.
                                if (currentUser != null) {
                                    loginUser(currentUser);
                                }
                                listener.onSetupFinished(result);
                            }
                        })
                .execute(emptyCallback());

        // The usage report is sent right after starting setup, without waiting for it to finish.
        SdkUsageLogger.report(this.context, "iap-google");
    }

    /**
     * {@inheritDoc}
     */
    @UiThread
    @Override
    public void dispose() {
        IapLog.i(TAG, "Dispose the google billing service.");

        Validate.runningOnUiThread(
                "GoogleIapService#dispose() method should be called from the UI thread");

        // Clearing the listener first makes notifyPurchaseResults drop notifications that are
        // still queued. Dropping the executor makes the next getTaskExecutor call build a fresh
        // one.
        setupDone = false;
        purchasesUpdatedListener = null;
        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
            taskExecutor = null;
        }
        billingClient.dispose();

        user = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUserId(@Nullable String userId) {
        IapLog.d(TAG, "Set the user id: " + userId);

        // An unchanged id, including null then null, returns without another login. For "a" then
        // "", the ids differ, the user becomes null and no login runs.
        if (TextUtils.equals(this.user != null ? this.user.getUserId() : null, userId)) {
            return;
        }
        this.user = null; // user 를 다시 설정하기 위해, 이전 유저에 상관없이 user 를 비워줌.
        if (!TextUtil.isEmpty(userId)) {
            try {
                // If creation throws, the user stays null and the error is logged with the
                // exception message as the third argument.
                this.user = GoogleIapUser.create(userId);
            } catch (IapException e) {
                GoogleLogger logger = GoogleLogger.forClient(billingClient);
                String userIdAt = TextUtil.emptyStringIfNull(e.getMessage());

                logger.logErrorEvent("LOGIN", "LOGIN", userIdAt, this.user, e);
            }
        }

        // Before setup finishes, no login happens here; startSetup logs in only the user it
        // captured.
        if (setupDone) {
            if (this.user != null) { // user 값이 null 일때는 로그인 수행되면 안됨.
                loginUser(this.user);
            }
        }
    }

    private void loginUser(@NonNull GoogleIapUser user) {
        // Login runs on the shared executor with an empty callback, so its result is never
        // reported to a caller.
        getTaskExecutor().execute(GoogleIapTasks.forClient(billingClient).login(user), emptyCallback());
    }

    @Nullable
    @Override
    public String getUserId() {
        return this.user != null ? this.user.getUserId() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void queryProductDetails(@SuppressWarnings("unused") @NonNull Activity activity,
            @NonNull final IapService.ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");

        getTaskExecutor().execute(
                GoogleIapTasks.forClient(billingClient).queryProductDetails(this.user),
                new BiConsumer<IapResult, Pair<List<IapProductDetails>, List<IapProduct>>>() {
                    @Override
                    public void accept(final IapResult result,
                            @Nullable final Pair<List<IapProductDetails>, List<IapProduct>> response) {
                        // The callback unpacks the task's pair on the UI thread. A null response
                        // gives the listener null for both lists.
                        UiThreadHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<IapProductDetails> productDetailsList = null;
                                List<IapProduct> invalidProducts = null;
                                if (response != null) {
                                    productDetailsList = response.first;
                                    invalidProducts = response.second;
                                }
                                listener.onProductDetailsResponse(result, productDetailsList,
                                        invalidProducts);
                            }
                        });
                    }
                });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void launchPurchaseFlow(@NonNull Activity activity,
            @NonNull IapPurchaseFlowParams params) {
        IapLog.d(TAG, "Launch the purchase flow: " + params);

        // The callback reports only failures, wrapped as a single IapPurchaseResult to the
        // purchases listener. Successful purchases arrive later through onPurchasesUpdated.
        getTaskExecutor().execute(
                GoogleIapTasks.forClient(billingClient)
                        .launchPurchaseFlow(activity, this.user, params),
                new BiConsumer<IapResult, Void>() {

                    @Override
                    public void accept(IapResult result, Void v) {
                        if (result.isFailure()) {
                            IapPurchaseResult errorResult = new IapPurchaseResult(result);
                            notifyPurchaseResults(Collections.singletonList(errorResult));
                        }
                    }
                });
    }

    @Override
    public void queryConsumablePurchases(@SuppressWarnings("unused") @NonNull Activity activity,
            @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the consumable purchases.");

        getTaskExecutor().execute(
                GoogleIapTasks.forClient(billingClient).queryConsumablePurchases(this.user),
                new BiConsumer<IapResult, List<IapPurchase>>() {
                    @Override
                    public void accept(final IapResult result,
                            final List<IapPurchase> consumablePurchases) {
                        // The task result is forwarded unchanged on the UI thread;
                        // queryActivatedPurchases follows the same pattern with its own task.
                        UiThreadHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPurchasesResponse(result, consumablePurchases);
                            }
                        });
                    }
                });
    }

    @Override
    public void queryActivatedPurchases(@SuppressWarnings("unused") @NonNull Activity activity,
            @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");

        getTaskExecutor().execute(
                GoogleIapTasks.forClient(billingClient).queryActivatedPurchases(this.user),
                new BiConsumer<IapResult, List<IapPurchase>>() {
                    @Override
                    public void accept(final IapResult result,
                            final List<IapPurchase> activatedPurchases) {
                        UiThreadHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPurchasesResponse(result, activatedPurchases);
                            }
                        });
                    }
                });
    }

    @Override
    public void querySubscriptionsStatus(@SuppressWarnings("unused") @NonNull Activity activity,
            boolean includeExpiredSubscriptions,
            @NonNull final IapService.SubscriptionsStatusResponseListener listener) {
        IapLog.i(TAG, "Query the subscriptions status.");

        // The expired-subscriptions flag is passed to the task, and the resulting status list is
        // delivered on the UI thread.
        getTaskExecutor().execute(GoogleIapTasks.forClient(billingClient)
                .querySubscriptionsStatus(user, includeExpiredSubscriptions), new BiConsumer<IapResult, List<IapSubscriptionStatus>>() {
            @Override
            public void accept(final IapResult result, final List<IapSubscriptionStatus> statusList) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSubscriptionsStatusResponse(result, statusList);
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull IapResult result,
            @Nullable List<GoogleIapClient.PurchaseResult> purchases) {
        IapLog.d(TAG, "Purchases updated." +
                "\n- code: " + result.getCode() +
                "\n- message: " + result.getCode() +
                "\n- purchases: " + purchases);

        // 구매 결과 처리 작업을 실행하고, 결과가 있으면 리스너에 전달.
        getTaskExecutor().execute(
                GoogleIapTasks.forClient(billingClient)
                        .purchasesUpdated(this.user, result, purchases),
                new BiConsumer<IapResult, List<IapPurchaseResult>>() {
                    @Override
                    public void accept(IapResult result, List<IapPurchaseResult> purchaseResults) {
                        // An empty result list is not forwarded, so the listener only hears about
                        // updates that produced results.
                        if (!purchaseResults.isEmpty()) {
                            notifyPurchaseResults(purchaseResults);
                        }
                    }
                });
    }

    private void notifyPurchaseResults(@NonNull final List<IapPurchaseResult> purchaseResults) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs on the UI thread, so results posted before dispose but run after
                // it are dropped.
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(purchaseResults);
                }
            }
        });
    }

    // 쓰레드 세이프한 taskExecutor getter
    @NonNull
    private synchronized IapTaskExecutor getTaskExecutor() {
        // Synchronized because worker callbacks and UI-thread calls can both reach it. The
        // executor is created on first use and again after dispose.
        if (taskExecutor == null) {
            taskExecutor = new IapTaskExecutor();
        }
        return taskExecutor;
    }

    /**
     * 아무 일도 하지 않는 콜백 반환.
     */
    @NonNull
    private static BiConsumer<IapResult, Void> emptyCallback() {
        // Returns a new no-op instance on each call; it is used where the result is handled
        // elsewhere or ignored, as in setup and login.
        return new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void aVoid) {
            }
        };
    }
}
