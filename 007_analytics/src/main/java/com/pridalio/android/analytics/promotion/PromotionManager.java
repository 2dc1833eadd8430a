/*
 * Drives in-app promotions from one shared instance: it runs a background polling thread, reports
 * promotion and push-campaign executions to a server, and forwards show and hide requests to the
 * UI cache. initialize must run first so PromotionUIBuilder gets the context. start, reached
 * through onDeviceIdCollect, first reports any pending push-campaign launch saved in Settings,
 * then creates the polling thread or wakes the existing one. The thread reports its end through
 * completeScheduledJob, which drops the reference so the next start builds a new thread. Server
 * reports are built by makePromotionExecData and sent on a fresh thread for each call.
 */
package com.pridalio.android.analytics.promotion;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.interfaces.IScheduledJobListener;
import com.pridalio.android.analytics.common.network.PromotionRequest;
import com.pridalio.android.analytics.common.network.RequestLoggingAnalyticsDataOperation;
import com.pridalio.android.analytics.common.network.RequestOperation;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.common.utils.TransactionIdCounter;
import com.pridalio.android.analytics.model.RequestData;
import com.pridalio.android.analytics.promotion.interfaces.IPromotionManager;
import com.pridalio.android.analytics.promotion.job.PromotionPollingThread;
import com.pridalio.android.analytics.promotion.model.Promotion;
import com.pridalio.android.analytics.promotion.model.enums.NEAFlatPromotionViewAnimationType;
import com.pridalio.android.analytics.promotion.view.PromotionUIBuilder;
import com.pridalio.android.analytics.promotion.view.PromotionUICache;

import java.util.HashMap;
import java.util.Map;

public class PromotionManager implements IPromotionManager, IScheduledJobListener {
    //------------------------------------
    // Common. 
    //------------------------------------
    /**
     * Tag.
     */
    static final String TAG = "PromotionManager";

    /**
     * Instance of Singleton.
     */
    static PromotionManager _sInstance = new PromotionManager();

    /**
     * Instance of Context.
     */
    static Context _sContext = null;

    /**
     * 프로모션 폴링 스레드 활성화 상태. 
     */
    boolean mPollingEnabled = false;
    /**
     * Null until start creates it and null again after completeScheduledJob; both of those methods
     * change it under this object's lock.
     */
    PromotionPollingThread mPromotionPollingThread;

    public static PromotionManager getInstance() {
        return _sInstance;
    }

    public static void initialize(Context context) {
        _sContext = context;
        PromotionUIBuilder.initialize(context);
    }

    public PromotionManager() {
    }

    /**
     * Reports false while no polling thread exists, whether before start or after the job
     * completes.
     */
    public boolean isNetworkStable() {
        if (mPromotionPollingThread != null)
            return mPromotionPollingThread.isNetworkStable();
        else
            return false;
    }

    public void onDeviceIdCollect() {
        Tracer.debug(TAG, "@onDeviceIdCollect()");

        // PromotionManager 를 시작한다.
        start();
    }

    int mThreadCreationCount = 0;

    /**
     * Sent as a promotion report, so promoId carries the promotion id and campaignId is 0.
     */
    public void notifyCampaignShowToServer(Promotion promotion) {
        RequestData requestData = makePromotionExecData(promotion.getPromoId(), false);
        requestData.setId(promotion.getPromoId());

        notifyCampaignExecution(requestData);
    }

    /**
     * Sent as a campaign report, so campaignId carries the id and promoId is 0.
     */
    public void notifyPushCampaignStart(int campaignId) {
        RequestData requestData = makePromotionExecData(campaignId, true);
        requestData.setId(campaignId);

        notifyCampaignExecution(requestData);
    }

    /**
     * Runs on a new thread for each call so the caller does not block on the network request;
     * success and failure are only logged, and nothing is retried.
     */
    private void notifyCampaignExecution(final RequestData requestData) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (null != requestData) {
                    // Read when the thread runs, not when the report is queued, so the host held
                    // in Settings at that moment is used.
                    String promotionExecServerHost = Settings.getInstance().getObjectForKey("promotionExecHost");

                    Tracer.debug(TAG, "Notify Campaign Server : " + promotionExecServerHost);

                    RequestLoggingAnalyticsDataOperation notifyOperation = new RequestLoggingAnalyticsDataOperation();
                    notifyOperation.setOnCompleteListener(new RequestOperation.IOnCompleteListener<String>() {
                        public void onComplete(String json) {
                            Tracer.debug(TAG, "execute_promotion success " + requestData.getId() + " " + json);
                        }
                    });
                    notifyOperation.setOnFailListener(new RequestOperation.IOnFailListener() {
                        @Override
                        public void onFail(Exception e) {
                            Tracer.debug(TAG, "execute_promotion fail " + requestData.getId() + " " + e.getMessage());
                        }
                    });

                    Tracer.debug(TAG, "execute_promotion \n" + requestData.getJsonData());

                    notifyOperation.setRequest(new PromotionRequest(requestData, promotionExecServerHost));
                    notifyOperation.execute();
                }
            }
        });
        t.start();
    }

    private RequestData makePromotionExecData(int campaignOrPromotionId, boolean isCampaignId) {
        Settings setting = Settings.getInstance();
        RequestData requestData = null;

        try {
            /**
             * 프로모션 실행 데이터 생성.
             */

            // [1] 헤더 정보 
            Map<String, Integer> headerParam = new HashMap<String, Integer>();
            // Each report takes a new transaction id from the shared counter, narrowed to int for
            // the header map.
            int txId = (int) TransactionIdCounter.getInstance().getTransactionId();
            headerParam.put("transactionId", txId);

            HashMap<String, Object> mapParams = new HashMap<String, Object>();
            mapParams.put("header", headerParam);

            // [2] 프로모션 실행 데이터.
            mapParams.put("userId", InformationUtil.getCampaignUserId());
            mapParams.put("appId", setting.getObjectForKey("appId"));
            mapParams.put("deviceId", InformationUtil.getDeviceId());
            mapParams.put("loggingUserId", InformationUtil.getCampaignDeviceId());
            mapParams.put("countryCode", InformationUtil.getCountryCode());
            mapParams.put("os", "aos");

            // Exactly one of the two ids is set and the other is 0: a push launch for campaign 42
            // gives campaignId 42 and promoId 0.
            if (isCampaignId) {
                mapParams.put("promoId", 0);
                mapParams.put("campaignId", campaignOrPromotionId);
            } else {
                mapParams.put("promoId", campaignOrPromotionId);
                mapParams.put("campaignId", 0);
            }

            Tracer.debug(TAG, "campaignOrPromotionId:" + campaignOrPromotionId + " / isCampaignId:" + isCampaignId + " / txnId:" + txId);

            requestData = RequestData.createWithMapData(mapParams);

        } catch (Exception e) {
            Tracer.error(TAG, e.getMessage());

            return null;
        }

        return requestData;
    }

    @Override
    public synchronized void start() {
        // Nothing happens, not even the pending push report, until Analytics reports readiness; a
        // later start call checks again.
        if (Analytics.readyForPromotion()) {
            String pushCampaignExec = Settings.getInstance().getObjectForKey("pexe");
            // A pending push-campaign launch is marked by pexe in Settings, with its id under cid;
            // Integer.valueOf throws if cid is missing or not numeric, and the removals below then
            // do not run.
            if (pushCampaignExec != null) {
                String campaignId = Settings.getInstance().getObjectForKey("cid");

                Tracer.debug(TAG, "Start push campaign : " + campaignId);

                PromotionManager.getInstance().notifyPushCampaignStart(Integer.valueOf(campaignId));
                // 성공/실패여부와 관계없이 실행후 바로 삭제 한다.
                Settings.getInstance().removeObjectForKey("pexe");
                Settings.getInstance().removeObjectForKey("cid_for_notify");
            }

            // Only one polling thread is kept: a repeated start wakes the existing thread instead
            // of creating another.
            if (null == mPromotionPollingThread) {
                Tracer.debug(TAG, "Promotion Polling Thread Create & start..");

                mPromotionPollingThread = new PromotionPollingThread();
                mPromotionPollingThread.setScheduledJobListener(this);
                mPromotionPollingThread.start();
            } else if (null != mPromotionPollingThread) {
                Tracer.debug(TAG, "Promotion Polling Thread wakeup..");

                mPromotionPollingThread.wakeup();
            }
        }
    }

    @Override
    public void stop() {
        // Leaves the reference in place; only completeScheduledJob clears it.
        if (mPromotionPollingThread != null) {
            mPromotionPollingThread.stop();
        }
    }

    public void wakeupPollingThread(){
        Log.w(TAG, "wakeup promotion polling thread..");
        if (mPromotionPollingThread != null) {
            mPromotionPollingThread.wakeup();
        }
    }

    @Override
    public void setOnCampaignListener(GameAnalytics.CampaignListener listener) {
        PromotionUIBuilder.getInstance().setOnCampaignListener(listener);
        PromotionUICache.getInstance().setOnCampaignListener(listener);

    }

    @Override
    public int showPromotion(String adSpaceName, Activity parent) {
        return this.showPromotion(adSpaceName, parent, NEAFlatPromotionViewAnimationType.ANIMATION_NONE.getType(), 0);
    }

    @Override
    public int showPromotion(String adSpaceName, Activity parent, int animation, int lifeTime) {
        // Returns E_CAMPAIGN_DISABLED without touching the UI when the user has turned campaigns
        // off; hidePromotion has no such check.
        if (!InformationUtil.getCanExecutePromotion()) {
            Tracer.debug(TAG, "[Warning] campaign is disabled by user");
            return Analytics.E_CAMPAIGN_DISABLED;
        }

        // 광고 표시.
        PromotionUICache promotionUICache = PromotionUICache.getInstance();
        // The result code comes unchanged from PromotionUICache; the short overload reaches this
        // with no animation and lifeTime 0.
        int ret = promotionUICache.setVisibility(adSpaceName, true, animation, parent, lifeTime, false);
        return ret;
    }

    @Override
    public int hidePromotion(String adSpaceName) {
        return hidePromotion(adSpaceName, 0);
    }

    @Override
    public int hidePromotion(String adSpaceName, int animation) {
        // 광고 숨김.
        PromotionUICache promotionUICache = PromotionUICache.getInstance();
        // Hiding needs no parent activity or lifetime, so null and 0 are passed.
        int ret = promotionUICache.setVisibility(adSpaceName, false, animation, null, 0, false);
        return ret;
    }

    @Override
    public void completeScheduledJob(String jobName) {
        // Shares start's lock, so start cannot wake a thread while its reference is being cleared
        // here.
        synchronized (this) {
            if (null != mPromotionPollingThread) {
                Tracer.debug(TAG, "completeScheduledJob: " + jobName);

                // Unhooks the listener before dropping the reference, so the finished thread holds
                // no listener that points back at this manager.
                mPromotionPollingThread.setScheduledJobListener(null);
                mPromotionPollingThread = null;
            }
        }
    }
}
