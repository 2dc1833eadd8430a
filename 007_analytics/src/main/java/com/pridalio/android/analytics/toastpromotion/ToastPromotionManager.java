/*
 * Fetches one "icon" promotion from a configured server on a background thread, caches its button
 * image in the app cache directory, and later opens the promotion's landing page and reports that
 * view back to the server. A single process-wide instance holds the state that these steps share.
 * initialize must run first, because it supplies the Context and PackageManager.
 * getToastPromotionInfo then starts NetworkTask, which fills deviceId, toastpromotionInfo,
 * missionKeyVal, isDisplayButton and buttonImageFileName. getPromotionButtonImagePath and
 * launchPromotionPage read that state, and a second thread posts the execution record and passes
 * the mission key to the campaign listener.
 */
package com.pridalio.android.analytics.toastpromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.PromotionActivity;
import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.network.PromotionRequest;
import com.pridalio.android.analytics.common.network.RequestLoggingAnalyticsDataOperation;
import com.pridalio.android.analytics.common.network.RequestOperation;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.common.utils.TransactionIdCounter;
import com.pridalio.android.analytics.model.RequestData;
import com.pridalio.android.analytics.promotion.view.PromotionUIBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ToastPromotion 을 관리하기 위한 매니저
 */
public class ToastPromotionManager {

    /**
     * Log tag for every Tracer call in this class and its nested classes.
     */
    private static final String TAG = "ToastPromotion";
    /**
     * Created eagerly when the class loads, so getInstance returns this same object on every call.
     */
    private static ToastPromotionManager _sInstance = new ToastPromotionManager();


    /**
     * Set by initialize. NetworkTask needs it for the cache directory, the advertising ID and the
     * telephony service, so initialize must be called before getToastPromotionInfo.
     */
    private Context context;
    /**
     * Stays null until NetworkTask parses an icon promotion. While it is null, launchPromotionPage
     * returns E_INTERNAL_ERROR.
     */
    private ToastPromotionInfoVO toastpromotionInfo;
    /**
     * Hash-based name from makeLocalFileName of the image file inside the cache directory. It
     * stays empty until NetworkTask reaches the image step.
     */
    private String buttonImageFileName = "";
    /**
     * Advertising ID read by NetworkTask. It is sent as deviceId and, when the logging-user-id
     * flag is false, also as loggingUserId.
     */
    private String deviceId = "";
    /**
     * True only after a promotion was parsed and its image was either found in the cache or
     * downloaded and saved.
     */
    private boolean isDisplayButton = false;
    private PackageManager pm;
    /**
     * Holds "customKey|customVal" built in NetworkTask.run. It is handed to onMissionComplete
     * after the execution notice succeeds.
     */
    private String missionKeyVal;

    /**
     * Snapshot of package names, rebuilt on each launchPromotionPage call. While it is empty,
     * isInstalledPackage asks the PackageManager directly.
     */
    private List<String> installedPackageList = new ArrayList<String>();
    /**
     * Stored by getToastPromotionInfo. makePromotionExecData reads it to choose the loggingUserId
     * value.
     */
    boolean isUseLoggingUserId;

    /**
     * Receives visibility and mission-complete callbacks. When it is null, those callbacks are
     * skipped.
     */
    GameAnalytics.CampaignListener mCampaignListener;

    private ToastPromotionManager() {
    }

    public static ToastPromotionManager getInstance() {
        return _sInstance;
    }

    /**
     * 기본설정
     *
     * @param context 컨텍스트
     */
    public void initialize(Context context) {
        this.context = context;
        // Kept so that launchPromotionPage and isInstalledPackage can query packages without
        // holding on to a Context call each time.
        this.pm = context.getPackageManager();
    }

    /**
     * 프로모션 매니저에서 사용하는 Data 객체
     * 서버에서 가져온 프로모션 정보(커스텀 키/값, 버튼 이미지 url, 랜딩 url, 프로모션 ID)를 저장
     */
    private class ToastPromotionInfoVO {
        /**
         * customKey and customVal are joined into missionKeyVal once parsing finishes.
         */
        private String customKey;
        private long customVal;
        private String startUpImageUrl;
        private String landingUrl;
        private int promoId;

        public ToastPromotionInfoVO() {
        }

        /**
         * Each setter logs its value at debug level as parsePromotionResult fills the object.
         */
        public void setCustomKey(String customKey) {
            Tracer.debug(TAG, "Custom Key : " + customKey);
            this.customKey = customKey;
        }

        public void setCustomVal(long customVal) {
            Tracer.debug(TAG, "Custom Val : " + customVal);
            this.customVal = customVal;
        }

        public void setStartUpImageUrl(String startUpImageUrl) {
            Tracer.debug(TAG, "Button Image URL : " + startUpImageUrl);
            this.startUpImageUrl = startUpImageUrl;
        }

        public void setLandingUrl(String landingUrl) {
            Tracer.debug(TAG, "Promotion Page URL : " + landingUrl);
            this.landingUrl = landingUrl;
        }

        public void setPromoId(int promoId) {
            Tracer.debug(TAG, "Promotion ID : " + promoId);
            this.promoId = promoId;
        }

        public String getCustomKey() {
            return customKey;
        }

        public long getCustomVal() {
            return customVal;
        }

        public String getStartUpImageUrl() {
            return startUpImageUrl;
        }

        public String getLandingUrl() {
            return landingUrl;
        }

        public int getPromoId() {
            return promoId;
        }
    }


    /**
     * 프로모션 정보를 서버에서 가져오는 메소드
     */
    public void getToastPromotionInfo(boolean isUseLoggingUserId) {
        // Kept on the manager for the later execution request. NetworkTask receives its own copy
        // for the fetch request.
        this.isUseLoggingUserId = isUseLoggingUserId;
        NetworkTask newtworkTask = new NetworkTask(isUseLoggingUserId);
        // Each call starts a separate thread and returns at once. The results show up later in the
        // manager's fields.
        newtworkTask.start();
    }

    /**
     * 프로모션 버튼 이미지 파일 경로를 리턴
     *
     * @return 캐시 디렉토리의 이미지 파일 경로(Url이 아님), 실행할 수 없으면 빈 문자열
     */
    public String getPromotionButtonImagePath() {
        // Returns "" while no image is ready: before NetworkTask has finished, when no icon
        // promotion was found, or when the download or save failed.
        if (false == isDisplayButton || true == StringUtil.isEmpty(buttonImageFileName)) {
            Tracer.notice(TAG, "Cannot execute promotion : [" + isDisplayButton + " / " + buttonImageFileName + "]");
            return "";
        }

        // Also returns "" when InformationUtil reports that promotions may not run; the log line
        // attributes this to ad-ID tracking being disabled.
        if (!InformationUtil.getCanExecutePromotion()) {
            Tracer.notice(TAG, "Cannot execute promotion : adid tracking disabled");
            return "";
        }

        // Returns a file path, not a URL. For example, cache directory "<cache>" and file name
        // "12345" give "<cache>/12345".
        return context.getCacheDir().getPath() + "/" + buttonImageFileName;
    }

    /**
     * 프로모션 페이지 이동
     *
     * @param activity 프로모션 페이지를 띄울 액티비티
     * @return 성공시 0, 실패시 에러 코드
     */
    public int launchPromotionPage(Activity activity) {

        // The checks run in order: SDK initialized, campaign user ID set, promotion fetched. The
        // first check that fails returns its code and nothing is launched.
        if (!Analytics.isInitialized()) {
            Tracer.error(TAG, "SDK is not initialized. ('initializeSDK' API)");
            return Analytics.E_NOT_INITIALIZED;
        }

        if (InformationUtil.getCampaignUserId() == null) {
            Tracer.error(TAG, "Campaign User ID is empty. ('setUserId' API)");
            return Analytics.E_CAMPAIGN_USER_ID_IS_EMPTY;
        }

        if (null == toastpromotionInfo) {
            return Analytics.E_INTERNAL_ERROR;
        }

        // Rebuilt on every launch so isInstalledPackage reflects current installs. If
        // getInstalledApplications throws, the list keeps only what was added before the failure,
        // which may be nothing.
        installedPackageList.clear();
        if (pm != null) {
            try {
                List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_META_DATA);

                for (ApplicationInfo app : appList) {
                    installedPackageList.add(app.packageName);
                }
            } catch (Exception e) {
                Tracer.error(TAG, "Collecting packagename is failed");
                e.printStackTrace();
            }
        }

        // The listener is told the promotion is visible before the activity is started.
        ToastPromotionManager.getInstance().visibilityChangeCallback(true);

        Intent intent = new Intent(activity, PromotionActivity.class);
        // The landing URL is passed under the extra key "promotion_page_url".
        intent.putExtra("promotion_page_url", toastpromotionInfo.getLandingUrl());
        activity.startActivity(intent);

        int promotionId = toastpromotionInfo.getPromoId();
        // The notice runs on its own thread, so this method returns 0 without waiting for the
        // server.
        notifyCampaignShowToServer(promotionId);

        // The promotion ID is traced as a string, so 42 becomes "42".
        Analytics.traceRewardClick(String.valueOf(promotionId));

        return 0;
    }

    /**
     * 패키지명으로 해당 앱 설치 여부 확인
     *
     * @param packageName 확인할 패키지명
     * @return 설치되어 있으면 true
     */
    public boolean isInstalledPackage(String packageName) {
        // An empty snapshot means no launch has collected packages yet, or the collection failed.
        // In that case getPackageInfo is queried directly, and NameNotFoundException means the
        // package is not installed.
        if (installedPackageList.isEmpty()) {
            boolean app_installed = false;
            try {
                pm.getPackageInfo(packageName, 1);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }

            return app_installed;
        }
        // Otherwise the answer comes from the snapshot, which does not include apps installed
        // after the last launch.
        return installedPackageList.contains(packageName);
    }

    /**
     * Returns the list's toString form, for example "[a.b, c.d]".
     */
    public String getInstalledPackageList() {
        return installedPackageList.toString();
    }

    /**
     * Forwards the visibility change to the listener if one is set; otherwise does nothing.
     */
    public void visibilityChangeCallback(boolean visibility) {

        if (mCampaignListener != null) {
            mCampaignListener.onPromotionVisibilityChanged(visibility);
        }
    }

    /**
     * Either way, mCampaignListener ends up equal to the argument, and passing null clears it.
     */
    public void setOnCampaignListener(final GameAnalytics.CampaignListener onCampaignListener) {
        if (mCampaignListener != onCampaignListener) {
            mCampaignListener = null;
        }
        mCampaignListener = onCampaignListener;
    }

    /**
     * Bitmap 파일을 개별 파일로 저장하는 메소드
     */
    private boolean saveBitmapToFile(Bitmap bitmap, File file) {
        boolean rtn = false;
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 0 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
            Tracer.debug(TAG, "Save Image File Success!");
            rtn = true;
        } catch (Exception e) {
            Tracer.error(TAG, "Save Image File Exception!");
            e.printStackTrace();
            rtn = false;
        } finally {
            // A failure while closing also makes the result false, even if compress succeeded.
            try {
                if (null != os) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                rtn = false;
            }
        }

        return rtn;
    }


    /**
     * 프로모션 실행 정보를 서버에 알리기 위한 요청 데이터를 만드는 메소드
     */
    private RequestData makePromotionExecData(int promotionId) {
        // Returns null if building the data throws, and notifyCampaignShowToServer then sends
        // nothing.
        RequestData ret = null;
        Settings setting = Settings.getInstance();

        try {
            Map<String, Integer> headerParam = new HashMap<String, Integer>();
            // The transaction ID is cast to int for the header; the cast keeps only the low 32
            // bits of a larger counter value.
            int txId = (int) TransactionIdCounter.getInstance().getTransactionId();
            headerParam.put("transactionId", txId);

            HashMap<String, Object> mapParams = new HashMap<String, Object>();
            mapParams.put("header", headerParam);
            mapParams.put("userId", InformationUtil.getCampaignUserId());
            mapParams.put("appId", setting.getObjectForKey("appId"));
            mapParams.put("promoId", promotionId);
            mapParams.put("deviceId", deviceId);
            // When true, loggingUserId is the "campaign_userId" setting; when false, it is the
            // advertising ID.
            if(isUseLoggingUserId) {
                mapParams.put("loggingUserId", setting.getObjectForKey("campaign_userId"));
            } else {
                mapParams.put("loggingUserId", deviceId);
            }
            mapParams.put("countryCode", InformationUtil.getCountryCode());
            mapParams.put("os", "aos");
            mapParams.put("campaignId", 0); /*캠페인 미지원*/

            ret = RequestData.createWithMapData(mapParams);

        } catch (Exception e) {
            Tracer.error(TAG, e.getMessage());
        }

        return ret;
    }

    /**
     * 프로모션 진입 시 서버에 실행 정보를 알리고, 성공하면 미션 완료 콜백을 호출
     */
    private void notifyCampaignShowToServer(int promotionId) {

        Tracer.debug(TAG, "NotifyCampaignShowToServer - promotionID:" + promotionId);

        // Building and sending the request run off the calling thread.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                RequestData requestData = makePromotionExecData(promotionId);

                if (null != requestData) {
                    String promotionExecServerHost = Settings.getInstance().getObjectForKey("promotionExecHost");

                    RequestLoggingAnalyticsDataOperation notifyOperation = new RequestLoggingAnalyticsDataOperation();
                    notifyOperation.setOnCompleteListener(new RequestOperation.IOnCompleteListener<String>() {

                        @Override
                        public void onComplete(String result) {

                            Tracer.debug(TAG, "execute_promotion success : " + result);
                            // A missing listener is only logged; the mission callback is then
                            // skipped.
                            if (mCampaignListener == null) {
                                Tracer.error(TAG, "Campaign Listener is NULL!!!");
                            }
                            // The list carries the single missionKeyVal, for example "stage|3".
                            if (mCampaignListener != null && missionKeyVal.length() > 0) {
                                Tracer.debug(TAG, "send onMissionCompleted callback : " + missionKeyVal);
                                List<String> missionList = new ArrayList<String>();
                                missionList.add(missionKeyVal);
                                mCampaignListener.onMissionComplete(missionList);
                            }
                        }
                    });
                    // A failure is only logged. There is no retry and no mission callback.
                    notifyOperation.setOnFailListener(new RequestOperation.IOnFailListener() {

                        @Override
                        public void onFail(Exception exception) {

                            Tracer.error(TAG, "execute_promotion fail : " + exception.getMessage());
                        }
                    });



                    Tracer.debug(TAG, "execute_promotion : " + requestData.getJsonData());
                    // The execution notice goes to the host stored under the "promotionExecHost"
                    // setting.
                    notifyOperation.setRequest(new PromotionRequest(requestData, promotionExecServerHost));
                    notifyOperation.execute();
                }
            }
        });

        t.start();
    }


    /**
     * 서버에 요청하여 프로모션 정보 및 버튼 이미지 파일을 가져오기 위한 네트워킹 처리
     */
    private class NetworkTask extends Thread {
        /**
         * Set by the listeners in getPromotionListFromServer and returned from there. It is "" on
         * failure, and stays at its initial "" if neither listener has run.
         */
        private String promotionResponse = "";
        /**
         * Copy of the constructor flag, read only by makePromotionRequestData.
         */
        private boolean isUseLogginUserId = false;

        /**
         *
         * @param isUseLoggingUserId : 로깅유저아이디를 캠페인 유저아이디로 사용할것인지 트루= 로깅유저아이디, 펄스 = 디바이스아이디
         */
        public NetworkTask(boolean isUseLoggingUserId) {
            isUseLogginUserId = isUseLoggingUserId;
        }

        public void run() {

            // Stored on the manager so that later execution requests reuse the same ID.
            deviceId = getAdvertiseID();

            // When Play services fail or limited ad tracking is on, the ID is null or "". The run
            // then stops without fetching, and the other fields keep their earlier values.
            if (null == deviceId || 0 == deviceId.length()) {
                Tracer.debug(TAG, "Device ID is empty or disabled. Cannot execute promotion.");
                return;
            }

            toastpromotionInfo = parsePromotionResult(getPromotionListFromServer());

            String btnImageUrl = "";
            // No icon promotion, an empty response or a parse error all end here with the button
            // hidden.
            if (null == toastpromotionInfo) {
                Tracer.debug(TAG, "Promotion info is not exist.");
                isDisplayButton = false;
                return;
            }

            // For example, key "lv" and value 10 give "lv|10"; a null key is formatted as
            // "null|10".
            missionKeyVal = String.format("%s|%d", toastpromotionInfo.getCustomKey(), toastpromotionInfo.getCustomVal());

            // Set before the image is handled, and cleared again below if the image cannot be
            // produced.
            isDisplayButton = true;

            btnImageUrl = toastpromotionInfo.getStartUpImageUrl();

            String localFileName = makeLocalFileName(btnImageUrl);

            File file = new File(context.getCacheDir().getPath() + "/" + localFileName);

            // A file that already exists under the same hashed name is reused without downloading,
            // so new image content at an unchanged URL is not fetched again.
            if (file.exists()) {
                Tracer.debug(TAG, "Button Image Exist : " + file.getPath());
                buttonImageFileName = localFileName;
            } else {
                try {
                    Tracer.debug(TAG, "Download Image File : " + file.getPath());
                    // decodeStream returns null when the downloaded bytes cannot be decoded as an
                    // image, which hides the button.
                    Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(btnImageUrl).getContent());
                    if (null == bitmap) {
                        isDisplayButton = false;
                    } else {
                        Tracer.debug(TAG, "Download Image File Success!");
                        if (!saveBitmapToFile(bitmap, file)) {
                            isDisplayButton = false;
                        }
                    }
                    // The name is stored even when decoding or saving failed. In that case
                    // isDisplayButton is false, so getPromotionButtonImagePath still returns "".
                    buttonImageFileName = localFileName;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    isDisplayButton = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    isDisplayButton = false;
                }
            }
        }

        /**
         * ADID 를 리턴하는 함수
         */
        private String getAdvertiseID() {
            String advertsingID = null;
            AdvertisingIdClient.Info advertisingInfo = null;
            boolean isLimitAdvertisingTrackingEnable = false;

            try {
                // Any failure to get the info is logged and leaves advertisingInfo null, so the
                // method returns null.
                advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (IOException e) {
                Tracer.error(TAG, "IOException: " + e.getMessage());
            } catch (GooglePlayServicesRepairableException e) {
                Tracer.error(TAG, "GooglePlayServicesRepairableException: " + e.getMessage());
            } catch (GooglePlayServicesNotAvailableException e) {
                Tracer.error(TAG, "GooglePlayServicesNotAvailableException: " + e.getMessage());
            } catch (Exception e) {
                Tracer.error(TAG, "Unknown Execption @getAdvertiseID : " + e.getMessage());
            }

            if (null != advertisingInfo) {
                advertsingID = advertisingInfo.getId();
                isLimitAdvertisingTrackingEnable = advertisingInfo.isLimitAdTrackingEnabled();
            }

            Tracer.debug(TAG, "Advertising ID : " + advertsingID);
            Tracer.debug(TAG, "LimitAdvertisingTrackingEnable : " + isLimitAdvertisingTrackingEnable);

            // With limited ad tracking on, the ID becomes "", which makes run stop before any
            // request.
            if (true == isLimitAdvertisingTrackingEnable) {
                advertsingID = "";
            }

            return advertsingID;
        }


        /**
         * 서버에서 오는 json 을 파싱하여 정보를 setting 하는 메소드
         */
        private ToastPromotionInfoVO parsePromotionResult(String jsonStr) {

            // An empty string is what getPromotionListFromServer returns after a failed fetch.
            if (true == jsonStr.isEmpty()) {
                return null;
            }

            try {
                JSONObject promotionData = new JSONObject(jsonStr);

                // getJSONArray throws JSONException when the key is missing or is not an array;
                // that is caught below and the method returns null.
                JSONArray promotionList = promotionData.getJSONArray("promotionList");
                if (null == promotionList || 0 == promotionList.length()) {
                    return null;
                }

                int size = promotionList.length();
                // The first entry whose impressionType is "icon" is used and the rest are ignored.
                // If no entry matches, null is returned; a missing field in that entry also throws
                // and ends in null.
                for (int i = 0; i < size; i++) {
                    JSONObject promotion = (JSONObject) promotionList.get(i);

                    String imporessionType = promotion.getString("impressionType");

                    if (imporessionType.equals("icon")) {
                        ToastPromotionInfoVO promotionInfoVO = new ToastPromotionInfoVO();
                        promotionInfoVO.setCustomKey(promotion.getString("customKey"));
                        promotionInfoVO.setCustomVal(promotion.getLong("customValue"));
                        promotionInfoVO.setStartUpImageUrl(promotion.getString("startupImgUrl"));
                        promotionInfoVO.setLandingUrl(promotion.getString("landingUrl"));
                        promotionInfoVO.setPromoId(promotion.getInt("promoId"));
                        return promotionInfoVO;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        private String makeLocalFileName(String orgUrl) {
            // The name is the absolute value of the URL's String hash. Integer.MIN_VALUE stays
            // negative, giving "-2147483648", and URLs with equal hashes share one cache file.
            int hashCode = Math.abs(orgUrl.hashCode());
            return String.valueOf(hashCode);
        }


        private String getPromotionListFromServer() {
            /* http request */
            RequestLoggingAnalyticsDataOperation requestLoggingAnalyticsDataOperation = new RequestLoggingAnalyticsDataOperation();
            requestLoggingAnalyticsDataOperation.setOnCompleteListener(new RequestOperation.IOnCompleteListener<String>() {

                @Override
                public void onComplete(String result) {
                    promotionResponse = result;
                    Tracer.debug(TAG, "Promotion data fetch success : " + result);
                }

            });
            requestLoggingAnalyticsDataOperation.setOnFailListener(new RequestOperation.IOnFailListener() {

                @Override
                public void onFail(final Exception e) {
                    promotionResponse = "";
                    Tracer.debug(TAG, String.format("Promotion data fetch fail"));
                }

            });

            RequestData requestData = makePromotionRequestData();
            Tracer.debug(TAG, "Promotion data request : " + requestData.getJsonData());

            String promotionListServerHost = Settings.getInstance().getObjectForKey("toastPromotionInfoHost");

            requestLoggingAnalyticsDataOperation.setRequest(new PromotionRequest(requestData, promotionListServerHost));

            // Sends the request to the host stored under the "toastPromotionInfoHost" setting.
            requestLoggingAnalyticsDataOperation.execute();

            // Returns whatever the listeners stored in promotionResponse.
            return promotionResponse;
        }


        /**
         * 서버에 요청하기 위해 조건(country code, appVersion 등)을 세팅하는 메소드
         */
        private RequestData makePromotionRequestData() {

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Uses the network country from telephony, or the default locale's country when that
            // is empty. Both are uppercased, so "kr" becomes "KR".
            String countryCode = telephonyManager.getNetworkCountryIso();
            if (StringUtil.isEmpty(countryCode)) {
                countryCode = Locale.getDefault().getCountry();
                countryCode = countryCode.toUpperCase();
            } else {
                countryCode = countryCode.toUpperCase();
            }

            Settings setting = Settings.getInstance();

            try {
                HashMap<String, Object> mapParams = new HashMap<String, Object>();

                Map<String, Integer> headerParam = new HashMap<String, Integer>();
                int txId = (int) TransactionIdCounter.getInstance().getTransactionId();
                headerParam.put("transactionId", txId);
                mapParams.put("header", headerParam);
                mapParams.put("appId", setting.getObjectForKey("appId"));
                mapParams.put("appVersion", setting.getObjectForKey("appVersion"));
                mapParams.put("operatingSystem", "aos");
                mapParams.put("countryCode", countryCode);
                // Passes PromotionUIBuilder's modified time as lastModifiedTime.
                mapParams.put("lastModifiedTime", PromotionUIBuilder.getInstance().getModifiedTime());
                // When true, the "campaign_userId" setting is sent as loggingUserId; when false,
                // the advertising ID is sent.
                if(isUseLogginUserId) {
                    mapParams.put("loggingUserId", setting.getObjectForKey("campaign_userId"));
                } else {
                    mapParams.put("loggingUserId", deviceId);
                }

                return RequestData.createWithMapData(mapParams);

            } catch (Exception e) {
                Tracer.error(TAG, "====makePromotionPollingData" + e.getMessage());
                Tracer.error(TAG, e.getMessage());
            }

            // Returns null only when building the map throws.
            return null;
        }
    }
}
