/*
 * Static entry point for games. initializeSdk sets up the shared Analytics base and the toast
 * promotion manager. Each trace method first passes a logging user id gate, then builds a flat map
 * of common fields (protocol version, company, app, version, device, user, IP, timestamp) plus its
 * own fields and a one-letter tag under "t", and hands the map to Analytics.traceAction. Trace
 * methods report problems as int codes, and any exception while building or sending becomes
 * E_INTERNAL_ERROR. Campaign show and hide calls require initialization and a campaign user id
 * before delegating to PromotionManager, while promotion page calls go to ToastPromotionManager.
 * Speed measurement needs traceStartSpeed and then traceEndSpeed with the same name.
 */
package com.pridalio.android.analytics;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.TimeLapseRecorder;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.exception.CampaignException;
import com.pridalio.android.analytics.promotion.PromotionManager;
import com.pridalio.android.analytics.toastpromotion.ToastPromotionManager;

import java.util.HashMap;
import java.util.List;

/**
 * Android Game 어플리케이션을 지원하는 GameAnalytics SDK의 인터페이스를 제공한다.
 * SDK를 사용하려면 첫번째로 initializeSdk()를 호출해야한다.
 */
public final class GameAnalytics extends Analytics {
	final static String TAG = "GameAnalytics";

	// showCampaign, hideCampaign api에서 광고 메시지 animation 옵션으로 사용된다.
    public static int ANIMATION_NONE  = 0;  // 애니메이션을 적용하지 않는다.
    public static int ANIMATION_SLIDE = 1;  // 캠페인 메시지가 슬라이드 형식으로 들어오고 나간다.
    public static int ANIMATION_FADE  = 2;  // 캠페인 메시지가 천천히 나타났다가, 천천히 사라지는 방식으로 보여진다.

    /**
     * Campaign 로드 관련 이벤트를 받을 리스너를 설정한다.
     *
     * @param campaignListener Campaign 관련 이벤트에 대한 리스너
     */
    public static void setCampaignListener(CampaignListener campaignListener) {
        // The same listener is registered on both PromotionManager and ToastPromotionManager, so
        // callbacks from either manager reach this one object.
        PromotionManager.getInstance().setOnCampaignListener(campaignListener);
        ToastPromotionManager.getInstance().setOnCampaignListener(campaignListener);
    }

    /**
     * These are the only keys getDeviceInfo recognises; any other key makes it return null.
     */
    public static final String DEVICE_INFO_DEVICEID = "deviceId";
	public static final String DEVICE_INFO_TOKEN	= "token";
    public static final String DEVICE_INFO_CAMPAIGN_USERID  ="campaignUserId";

    /**
     * 디바이스 정보를 가져오기 위한 인터페이스
     *
     * @param key 디바이스 정보 타입 
     */
    public static String getDeviceInfo(String key) {
        // Keys are matched with equals against these constants. For example, "token" returns
        // InformationUtil.getDeviceToken(), while "DeviceId" in a different case matches nothing
        // and falls through to null.
        if(key.equals(DEVICE_INFO_DEVICEID)) {
            return InformationUtil.getDeviceId();
        } else if(key.equals(DEVICE_INFO_TOKEN)) {
            return InformationUtil.getDeviceToken();
        } else if(key.equals(DEVICE_INFO_CAMPAIGN_USERID)) {
            return InformationUtil.getCampaignUserId();
        }
        return null;
    }

	/**
	 * SDK를 초기화한다. 가장 처음으로 호출해야하는 API 이다.
	 *
	 * @param context 어플리케이션 context
	 * @param appId GameAnalytics 에서 등록한 어플리케이션 id 정보. 어플리케이션을 특정하며, 수신된 데이터를 appId 별로 구분하는 기준이 된다.
	 * @param companyId GameAnalytics에서 등록한 어플리케이션 소유자의 id 정보
	 * @param appVersion 로그 전송단위를 버전별로 구분하여 분석 할 수 있다. 데이터 수집 서버로 전송되는 정보이다.
	 * @param useLoggingUserId 로깅 유저 아이디 사용 여부
	 * @return 초기화 성공 시 0 반환, 실패 시 에러 코드 리턴.
     */
    public static int initializeSdk(Context context, String appId, String companyId, String appVersion, boolean useLoggingUserId) {

        // The base initializer receives the application context, while ToastPromotionManager below
        // receives the context exactly as the caller passed it.
        Context appContext = context.getApplicationContext();

        int err = Analytics.initializeSdk(appContext, appId, companyId, appVersion, useLoggingUserId);
        // ToastPromotionManager is initialized whatever err holds, even when base initialization
        // returned an error code. Only the prefetch below depends on success.
        ToastPromotionManager.getInstance().initialize(context);
        // With useLoggingUserId true, or with a nonzero err, no promotion info is requested at
        // this point.
        if( err == 0 && !useLoggingUserId ) {
            //캠페인 아이디 서버로부터 받아놓음
            ToastPromotionManager.getInstance().getToastPromotionInfo(false);
        }
        
        return err;
    }

    /**
     * 친구수 변경에 따른 trace를 전송한다.
     *
     * @param num 친구수
     */
    public static int traceFriendCount(int num){
    	int error = 0;
    	
    	//Check whether where is loggingUserId or not.
    	error = checkLoggingUserId();
    	// A nonzero code from checkLoggingUserId is returned unchanged and nothing is sent. Every
    	// trace method in this class starts with this same gate.
    	if(error != 0){
    		return error;
    	}
    	
    	HashMap<String, Object> mapParam = null;
    	Settings setting  = Settings.getInstance();
    	
    	// Any exception while reading settings or device information, or inside traceAction, is
    	// caught, its message logged, and E_INTERNAL_ERROR returned instead.
    	try
    	{
	    	mapParam = new HashMap<String, Object>();
	    	
	    	mapParam.put("pv", setting.getObjectForKey("protocolVersion"));
	    	mapParam.put("cid", setting.getObjectForKey("enterpriseId"));
	    	mapParam.put("aid", setting.getObjectForKey("appId"));
	    	mapParam.put("av", setting.getObjectForKey("appVersion"));
	    	
	    	mapParam.put("did", InformationUtil.getDeviceId());
	    	mapParam.put("uid", InformationUtil.getLoggingUserId());
	    	mapParam.put("ip",  InformationUtil.getClientIp());
	    	// friends is the only field specific to this trace. num is sent as given, so zero or
	    	// negative counts are not rejected here.
	    	mapParam.put("friends", num);
	    	mapParam.put("ts",  InformationUtil.getClientTimeStamp());	    	
	    	// Each trace method writes its own single letter under t: "n" here, "p" for purchases,
	    	// "g" for money, "l" for level up, "e" for events and "v" for speed.
	    	mapParam.put("t", "n");

	    	// The result of traceAction is returned directly, so this method returns 0 only when
	    	// the base class does.
	    	return Analytics.traceAction(mapParam);
    	}
    	catch(Exception e)
    	{
    		Tracer.error(TAG, e.getMessage());
    		return Analytics.E_INTERNAL_ERROR;
    	}
    }
    	
    /**
    * 아이템 구매에 대한 trace를 전송한다.
    *
    *  @param itemCode 아이템의 ID
    *  @param payment 유저가 아이템 구매로 지불할 금액
    *  @param unitCost 아이템 단가
    *  @param currency 화폐 단위(USD, EUR, KRW, JPY,...)
    *  @param level 유저의 레벨
    */
    public static int tracePurchase(String itemCode, float payment, float unitCost, String currency, int level) {
	    	int error = 0;
	    	
	    	//Check where there is loggingUserId or not.
	    	error = checkLoggingUserId();
	    	if(error != 0){
	    		return error;
	    	}
	    	
	    	Settings setting  = Settings.getInstance();
	    	
        	try
        	{
            		//Trace parameters
    		    	HashMap<String, Object> mapParam = new HashMap<String, Object>();
    		    	// The level goes into a nested map stored under ex, as in traceEvent.
    		    	// traceGoods and traceLevelUp instead put lv at the top level of the map.
    		    	HashMap<String, Object> mapExt = new HashMap<String, Object>();
    		    	
    		    	mapParam.put("pv", setting.getObjectForKey("protocolVersion"));
    		    	mapParam.put("cid", setting.getObjectForKey("enterpriseId"));
    		    	mapParam.put("aid", setting.getObjectForKey("appId"));
    		    	mapParam.put("av", setting.getObjectForKey("appVersion"));
    		    	
    		    	mapParam.put("did", InformationUtil.getDeviceId());
    		    	mapParam.put("uid", InformationUtil.getLoggingUserId());
    		    	mapParam.put("ip",  InformationUtil.getClientIp());
    		    	
    		    	mapParam.put("ts",  InformationUtil.getClientTimeStamp());
    		    	// Purchases are the only trace in this class that also sends the country code
    		    	// and OS type.
    		    	mapParam.put("cc", InformationUtil.getCountryCode());
    		    	mapParam.put("os", InformationUtil.getOsType());
    		    	mapParam.put("icd", itemCode);
    		    	// cost holds the unit price and pay the total paid. Buying 3 items at 1.99
    		    	// would mean unitCost 1.99 and payment 5.97, and nothing here checks that the
    		    	// two agree.
    		    	mapParam.put("cost", unitCost);
    		    	mapParam.put("curr", currency);
    		    	mapParam.put("pay", payment);
    		    	mapParam.put("t", "p");
    		    	
    		    	mapExt.put("lv", level);
    		    	mapParam.put("ex", mapExt);

        		return Analytics.traceAction(mapParam);

        	}
        	catch(Exception e)
        	{
        		Tracer.error(TAG, e.getMessage());
        		return Analytics.E_INTERNAL_ERROR;
        	}
    }
    
    /**
     * The only values the money traces accept for type are "0" and "1"; anything else is rejected
     * before traceGoods runs.
     */
    public static String ITEM_TYPE_1 = "0";
    public static String ITEM_TYPE_2 = "1";
    
    // 화폐 취득/소비 trace 공통 처리. mode 는 "0": 취득, "1": 소비
    private static int traceGoods(String usageCode, String type, double amount, String mode, int level){
    	int error = 0;
    	
    	//Check where there is loggingUserId or not.
    	error = checkLoggingUserId();
    	if(error != 0){
    		return error;
    	}
    	
    	Settings setting  = Settings.getInstance();
    	
    	try
    	{
	    	HashMap<String, Object> mapParam = new HashMap<String, Object>();
	    	
	    	mapParam.put("pv", setting.getObjectForKey("protocolVersion"));
	    	mapParam.put("cid", setting.getObjectForKey("enterpriseId"));
	    	mapParam.put("aid", setting.getObjectForKey("appId"));
	    	mapParam.put("av", setting.getObjectForKey("appVersion"));
	    	
	    	mapParam.put("did", InformationUtil.getDeviceId());
	    	mapParam.put("uid", InformationUtil.getLoggingUserId());
	    	mapParam.put("ip",  InformationUtil.getClientIp());
	    	mapParam.put("ts",  InformationUtil.getClientTimeStamp());
    	    	
	    	mapParam.put("ucd", usageCode);
	    	mapParam.put("ty", type);
	    	mapParam.put("do", mode);
	    	// amount is a double sent exactly as given; negative or zero values pass through
	    	// unchanged.
	    	mapParam.put("am", amount);
	    	mapParam.put("lv", level);
	    	mapParam.put("t", "g");

	    	return Analytics.traceAction(mapParam);
    	}
    	catch(Exception e)
    	{
    		Tracer.error(TAG, e.getMessage());
    		return Analytics.E_INTERNAL_ERROR;
    	}
    }

    /**
     * 화폐 취득에 대한 trace를 전송한다.
     *
     * @param usageCode 아이템을 사용할 장소의 식별 ID
     *        아이템사용장소 식별 ID을 기입하거나 사용하기에 곤란하면,
     *        또는 아래 내용을 사용한다.
     *        	메일/	각종 메일로 인한 취득 /mail
     *        	시작	신규 플레이어를 위한 혜택 등에 따른 시작 혜택금 /login
     *        	유산	현실화폐를 사용하지 않고 플레이어가 획득한 플러스 화폐 /earned
     *        	구입	현실화폐를 사용하여 취득한 화폐 /purchased
     *        	이벤트	이벤트 참가 보상으로 인한 취득 /event
     *        	기타	그 외 취득 부분(해당 내용은 플래그로 통계 추출이 가능함) / etc
     * @param type 0: 현실화폐(리얼머니), 1: 게임내화폐
     * @param acquistionAmount 취득금액
     * @param level 유저의 레벨
     */
    public static int traceMoneyAcquisition(String usageCode, String type, double acquistionAmount, int level){
    	// type is checked before the logging user id gate. So type "2" returns E_INVALID_PARAMS
    	// even when no user id is set, while "0" or "1" continues into traceGoods with mode "0".
    	if(!GameAnalytics.ITEM_TYPE_1.equals(type) && !GameAnalytics.ITEM_TYPE_2.equals(type)){
    		return Analytics.E_INVALID_PARAMS;
    	}
    	return traceGoods(usageCode, type, acquistionAmount, "0",level);	
    }
    
    /**
     * 화폐 소비에 대한 trace를 전송한다.
     *
     * @param usageCode 아이템을 사용할 장소의 식별 ID
     *        아이템사용장소 식별 ID을 기입하거나 사용하기에 곤란하면,
     *        또는 아래 내용을 사용한다.
     *        카드뽑기	카드뽑는데 적용되는 화폐 소비부분 확률로 결정됨 /card
     *        선물	우정을 쌓기 위한 아이템(아이템으로부터 선물) 등을 구입할 경우 /gift
     *        도전 이벤트 등에 참가 및 도전의 계기	어려운 이벤트와 퀘스트，아이템거래 등 /challenge
     *        기타	그 외 소비 부분(해당 내용은 플래그로서 통계 추출이 가능함) /etc
     * @param type 0: 현실화폐(리얼머니), 1: 게임내화폐
     * @param consumptionAmount 소비금액
     * @param level 유저의 레벨
     */
    public static int traceMoneyConsumption(String usageCode, String type, double consumptionAmount, int level){
    	// The validation is identical to acquisition; the only difference is mode "1" passed to
    	// traceGoods.
    	if(!GameAnalytics.ITEM_TYPE_1.equals(type) && !GameAnalytics.ITEM_TYPE_2.equals(type)){
    		return Analytics.E_INVALID_PARAMS;
    	}
    	return traceGoods(usageCode, type, consumptionAmount, "1",level);
    }

    private static int sLevel = 0;
    /**
     * 유저 레벨 업 trace를 전송한다.
     * @param level 유저의 레벨
     */
    public static int traceLevelUp(int level){
    	
    	int error = 0;
    	
    	//Check where there is loggingUserId or not.
    	error = checkLoggingUserId();
    	if(error != 0){
    		return error;
    	}  	
    	
    	Settings setting  = Settings.getInstance();
    	
    	try
    	{
	    	HashMap<String, Object> mapParam = new HashMap<String, Object>();
	    	
	    	mapParam.put("pv", setting.getObjectForKey("protocolVersion"));
	    	mapParam.put("cid", setting.getObjectForKey("enterpriseId"));
	    	mapParam.put("aid", setting.getObjectForKey("appId"));
	    	mapParam.put("av", setting.getObjectForKey("appVersion"));
	    	
	    	mapParam.put("did", InformationUtil.getDeviceId());
	    	mapParam.put("uid", InformationUtil.getLoggingUserId());
	    	mapParam.put("ip",  InformationUtil.getClientIp());
	    	mapParam.put("ts",  InformationUtil.getClientTimeStamp());
    	    	
	    	// The level is sent at the top level under lv, with no nested ex map, unlike purchases
	    	// and events.
	    	mapParam.put("lv", level);
	    	mapParam.put("t", "l");
	    	
	        return Analytics.traceAction(mapParam);
    	}
    	catch(Exception e)
    	{
    		Tracer.error(TAG, e.getMessage());
    		return Analytics.E_INTERNAL_ERROR;
    	}
    }
    /**
     * 유저의 특정 이벤트에 대한 trace를 전송한다.
     *
     * @param eventType evt 이벤트 종류의 식별 ID
     *    이벤트 종류 식별 ID을 기입하거나 사용하기에 곤란하면,
     *    또는 아래 내용을 사용한다.
     * 	1) 일조관리(미니게임 등)	일조관리 /vitality
     * 	2) 개임진행	게임진행(시작/클리어/게임오버 등) /game
     * 	3) 이벤트	이벤트(이벤트 열기/접속/정리 등) /event
     * 	4) 미션/처리	미션 및 처리(클리어 등) /mission
     * 	5) 커뮤니케이션	스탬프/보고/소환/클럽(클럽 열기 등) /communication
     * 	6) 좌절	동료좌절/게임, 엘단좌절/체류 /surrender
     * 	7) 구입		구입목록/구입/취소 /purchase
     * 	8) 장비/강화	장비/강화/스킬 /equipment
     * 	9) 유저상태	게임시작/계정전환/게임비활성/게임종료 /status
     * 	10) 채팅	광고/통성명/DS/채팅/서포트 /chat
     * @param eventCode ev: 이벤트 코드
     * @param param1 prm1 : 파라메터1
     * @param param2 prm2 : 파라메터2
     * @param value  val : 수치 값 또는 빈도기입, 없는 경우에는 0로 기입
     * @param level 유저의 레벨
     */
    public static int traceEvent(String eventType, String eventCode, String param1, String param2, double value, int level){
    	int error = 0;
    	
    	//Check where there is loggingUserId or not.
    	error = checkLoggingUserId();
    	if(error != 0){
    		return error;
    	}  	
    	
    	Settings setting  = Settings.getInstance();
    	
    	try
    	{
    		// Trace parameters
		    HashMap<String, Object> mapParam = new HashMap<String, Object>();
		    HashMap<String, Object> mapExt = new HashMap<String, Object>();
		   	     	
		   	mapParam.put("pv", setting.getObjectForKey("protocolVersion"));
		   	mapParam.put("cid", setting.getObjectForKey("enterpriseId"));
		   	mapParam.put("aid", setting.getObjectForKey("appId"));
		   	mapParam.put("av", setting.getObjectForKey("appVersion"));
		    	
		   	mapParam.put("did", InformationUtil.getDeviceId());
		   	mapParam.put("uid", InformationUtil.getLoggingUserId());
		   	mapParam.put("ip",  InformationUtil.getClientIp());
		   	mapParam.put("ts", InformationUtil.getClientTimeStamp());
		    	
		   	// The four strings are stored as given. A null param1 or param2 goes into the HashMap
		   	// as a null value rather than being dropped.
		   	mapParam.put("evt", eventType);
		   	mapParam.put("ev", eventCode);
		   	mapParam.put("prm1", param1);
		   	mapParam.put("prm2", param2);
		   	mapParam.put("val", value);
		   	mapParam.put("t", "e");
		    	
		   	// As in tracePurchase, the level is nested under ex rather than sent as a top-level
		   	// lv.
		   	mapExt.put("lv", level);
		   	mapParam.put("ex", mapExt);
		    	
	        return Analytics.traceAction(mapParam);
    	}
    	catch(Exception e)
    	{
    		Tracer.error(TAG, e.getMessage());
    		return Analytics.E_INTERNAL_ERROR;
    	}
    }
    
    /**
     * 로드 등 계측을 시작한다.
     * 
     * @param intervalName 로드 명(복수 동시 계측 고려)
     */
    public static int traceStartSpeed(String intervalName){
    	int error = 0;
    	
    	//Check where there is loggingUserId or not.
    	error = checkLoggingUserId();
    	if(error != 0){
    		return error;
    	}
    	
    	// Starting a timer sends nothing; a measurement reaches traceAction only through
    	// traceEndSpeed. A false result from startTimer is reported as E_ALREADY_EXISTS.
    	if(TimeLapseRecorder.getIntance().startTimer(intervalName, false)){
    		return 0;
    	}else{
    		return Analytics.E_ALREADY_EXISTS;
    	}
    }    
  
    /**
    * 로드 등 계측 종료 trace를 전송한다.
    * 
    * @param intervalName ivn 로드 명(복수 동시 계측 고려)
    * 경과시간은 traceStartSpeed 호출 뒤의 시간
    * 
    */
    public static int traceEndSpeed(String intervalName){
    	int error = 0;
    	
    	//Check where there is loggingUserId or not.
    	error = checkLoggingUserId();
    	if(error != 0){
    		return error;
    	}
    	
    	// The user id gate runs before stopTimer, so without a logging user id stopTimer is never
    	// called. A result of -1 returns E_INSUFFICIENT_OPERATION without building or sending any
    	// map.
    	long ldt= TimeLapseRecorder.getIntance().stopTimer(intervalName);
    	if(-1L == ldt){
    		return Analytics.E_INSUFFICIENT_OPERATION;
    	}
    	
    	Settings setting  = Settings.getInstance();
    	
    	try
    	{
        	//Trace parameters
    		HashMap<String, Object> mapParam = new HashMap<String, Object>();
    		    	
    		mapParam.put("pv", setting.getObjectForKey("protocolVersion"));
    	   	mapParam.put("cid", setting.getObjectForKey("enterpriseId"));
    	   	mapParam.put("aid", setting.getObjectForKey("appId"));
    	   	mapParam.put("av", setting.getObjectForKey("appVersion"));
    		    	
    	   	mapParam.put("did", InformationUtil.getDeviceId());
    	   	mapParam.put("uid", InformationUtil.getLoggingUserId());
    	   	mapParam.put("ip",  InformationUtil.getClientIp());
    	   	mapParam.put("ts", InformationUtil.getClientTimeStamp());
    		    	
    	   	mapParam.put("ivn", intervalName);
    	   	// ldt is the value stopTimer returned, sent with the interval name so that several
    	   	// named measurements can be told apart.
    	   	mapParam.put("ldt", ldt);
    	   	
    	   	mapParam.put("t", "v");
    	   	
    		return Analytics.traceAction(mapParam);

    	}catch(Exception e)
    	{
    		Tracer.error(TAG, e.getMessage());
    		return Analytics.E_INTERNAL_ERROR;
    	}
    }
   
    /**
     * Campaign을 화면에 표시한다.
     * <p>
     * 화면에 Campaign을 표시할 위치를 AdspaceName으로 설정한다.<br/>
     * 반드시 initialize successful 이후에 호출되어야 한다.
     *
     * @param adspaceName 화면에 Campaign을 표시할 위치를 설정한다.
     * @param parent Campaign을 표시할 Activity를 전달한다.
     * @return 성공할 경우 0 리턴, SDK가 초기화 되지 않았거나 campaign을 보여주기 위한 paremeters가 올바르지 않은 경우에러 리턴.
     */
    public static int showCampaign(String adspaceName, Activity parent) {
        // Initialization is checked first, so an uninitialized SDK reports E_NOT_INITIALIZED even
        // when the campaign user id is also empty.
        if(!isInitialized()) {
            return Analytics.E_NOT_INITIALIZED;
        }

        // When StringUtil.isEmpty reports the campaign user id as empty, this returns
        // E_CAMPAIGN_USER_ID_IS_EMPTY before PromotionManager is touched.
        if(StringUtil.isEmpty(InformationUtil.getCampaignUserId())) {
            return Analytics.E_CAMPAIGN_USER_ID_IS_EMPTY;
        }

        return PromotionManager.getInstance().showPromotion(adspaceName,parent);
    }

    /**
     * Campaign을 화면에 표시한다.
     * <p>
     * Campaign 메시지 표시에 애니메이션을 사용할 수 있다.
     *
     * @param adspaceName 화면에 Campaign을 표시할 위치를 설정한다.
     * @param parent Campaign을 표시할 Activity를 전달한다.
     * @param animation ANIMATION_NONE, ANIMATION_SLIDE, ANIMATION_FADE중 하나로 설정한다.
     * @param lifeTime Campaign 메시지의 표시 시간
     * @return 성공할 경우 0 리턴, SDK가 초기화 되지 않았거나, campaign을 보여주기 위한 parameters가 올바르지 않은 경우에러 리턴.
     */
    public static int showCampaign(String adspaceName, Activity parent, int animation, int lifeTime) {
        if(!isInitialized()) {
            return Analytics.E_NOT_INITIALIZED;
        }

        if(StringUtil.isEmpty(InformationUtil.getCampaignUserId())) {
            return Analytics.E_CAMPAIGN_USER_ID_IS_EMPTY;
        }
        // animation and lifeTime are passed on unchecked, so values outside the ANIMATION
        // constants are left to PromotionManager to handle.
        return PromotionManager.getInstance().showPromotion(adspaceName,parent,animation,lifeTime);
    }

    /**
     * Campaign을 화면에서 숨긴다.
     * <p>
     * 표시된 Campaign을 숨길 위치를 AdspaceName으로 설정한다.
     * @param adspaceName 화면에 Campaign을 표시할 위치를 설정한다.
     * @return 성공할 경우 0 리턴, SDK가 초기화 되지 않았거나 campaign을 보여주기 위한 parameters가 올바르지 않은 경우 에러 리턴.
     */
    public static int hideCampaign(String adspaceName) {
        // Hiding uses the same two gates as showing, in the same order, so the error codes match
        // those of showCampaign.
        if(!isInitialized()) {
            return Analytics.E_NOT_INITIALIZED;
        }

        if(StringUtil.isEmpty(InformationUtil.getCampaignUserId())) {
            return Analytics.E_CAMPAIGN_USER_ID_IS_EMPTY;
        }

        return PromotionManager.getInstance().hidePromotion(adspaceName);
    }

    /**
     * Campaign을 화면에서 숨긴다.
     * <p>
     * 표시된 Campaign을 숨길 위치를 AdspaceName과 애니메이션 옵션으로 설정한다.
     *
     * @param adspaceName 표시된 Campaign를 화면에서 숨길 때 사용한 위치.
     * @param animation ANIMATION_NONE, ANIMATION_SLIDE, ANIMATION_FADE중 하나로 설정한다.
     * @return 성공할 경우 0 리턴, SDK가 초기화 되지 않았거나, campaign을 보여주기 위한 parameters가 올바르지 않은 경우 에러 리턴.
     */
    public static int hideCampaign(String adspaceName, int animation) {
        if(!isInitialized()) {
            return Analytics.E_NOT_INITIALIZED;
        }

        if(StringUtil.isEmpty(InformationUtil.getCampaignUserId())) {
            return Analytics.E_CAMPAIGN_USER_ID_IS_EMPTY;
        }
        // The animation value is forwarded without range checking, as in the four-argument
        // showCampaign.
        return PromotionManager.getInstance().hidePromotion(adspaceName,animation);
    }

    /**
     * 프로모션 버튼 이미지가 있는지로 프로모션 사용 가능 여부를 체크한다.
     *
     * @return 이미지 경로가 있으면 true, 없으면 false 리턴.
     */
    public static boolean isPromotionAvailable() {
        // Availability depends only on the image path string. Null or "" gives false and any other
        // string gives true; whether the path points to a real file is not checked.
        String promotionButtonImagePath = ToastPromotionManager.getInstance().getPromotionButtonImagePath();
        if (promotionButtonImagePath==null || promotionButtonImagePath.length() == 0)
            return false;
        return true;
    }

    /**
     * 프로모션 버튼 이미지의 경로를 받아온다.
     *
     * @return 이미지의 경로를 리턴.
     */
    public static String getPromotionButtonImagePath() {
        // The raw path is returned, which may be null or empty in exactly the cases where
        // isPromotionAvailable returns false.
        return ToastPromotionManager.getInstance().getPromotionButtonImagePath();
    }

    /**
     * 프로모션 페이지를 시작한다.
     *
     * @return 성공할 경우 0 리턴.
     */
    public static int launchPromotionPage(Activity activity) {
        // Unlike the campaign methods, this performs no initialization or campaign user id check
        // and returns whatever ToastPromotionManager returns.
        return ToastPromotionManager.getInstance().launchPromotionPage(activity);
    }

    /**
     * Campaign 로드 관련 이벤트를 전달하기 위한 리스너이다.
     */
    public interface CampaignListener{

        /**
         * Campaign 배너의 표시 상태가 바뀌었을 경우 호출된다.
         *
         * @param campaignName Campaign 이름
         */
        public void onCampaignVisibilityChanged(String campaignName, boolean visibility);

        /**
         * Campaign 정상적으로 로드된 상태로 변경 되었을 경우 호출된다.
         * 이 상태가 되면 화면에 배너가 보이도록 할 수 있다.
         *
         * @param campaignName 화면에 로드 성공한 Campaign 이름
         */
        public void onCampaignLoadSuccess(String campaignName);

        /**
         * Campaign이 정상적으로 로드 되지 않았을 경우 호출된다.
         *
         * @param campaignName 로드에 실패한 Campaign 이름
         * @param campaignException 로드 실패 원인 Exception
         */
        public void onCampaignLoadFail(String campaignName, CampaignException campaignException);

        /**
         * 사용자가 Campaign 프로모션 배너를 선택했을 때 호출된다.
         *
         * @param campaignName 사용자가 선택한 Campaign 이름
         */
        public void onCampaignClick(String campaignName);

        /**
         * 프로모션의 표시 상태가 바뀌었을 경우 호출된다.
         * visible이면 true invisible이면 false
         */
        public void onPromotionVisibilityChanged(boolean visibility);

        /**
         * Mission complete will call below.
         */
        public void onMissionComplete(List<String> messages);
    }
}
