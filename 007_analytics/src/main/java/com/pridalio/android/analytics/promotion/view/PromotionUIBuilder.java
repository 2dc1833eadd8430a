/*
 * Singleton that turns a JSON promotion payload into cached promotion views and stores their
 * images locally. addPromotionData parses each entry, keeps the newest modified time, and calls
 * makeView for each adspace name or reward key not yet cached. makeView records the promotion in
 * PromotionUICache, downloads its images through downloadResource into the SQL-backed store, then
 * posts either a pending-operation run or a failure notice to the main-thread handler. initialize
 * must run first, because it creates the shared SQL helper and the two static bitmaps that every
 * other path relies on.
 */
package com.pridalio.android.analytics.promotion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.common.results.exceptions.NEAFlatException;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.promotion.PromotionManager;
import com.pridalio.android.analytics.promotion.model.Promotion;
import com.pridalio.android.analytics.promotion.model.dao.PromotionSQLHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionUIBuilder {
    static final String TAG = "PromotionUIBuilder";

    /**
     * Created eagerly, and the constructor is private, so getInstance always returns this one
     * object.
     */
    static PromotionUIBuilder _sInstance = new PromotionUIBuilder();
    /**
     * Stays null until initialize runs, so any method that uses it before then throws
     * NullPointerException.
     */
    static PromotionSQLHelper _sPromotionSqlHelper = null;

    int counter = 0;
    private static String REWARD_PREFIX = "reward";

    /**
     * Builds the cache key for reward entries, for example id 42 gives "reward_42", so rewards
     * share the PromotionUICache key space with adspace names.
     */
    public static String getRewardKey(String rewardId){
        return String.format("%s_%s",REWARD_PREFIX,rewardId);
    }

    static String mUnCheckedRadioButton = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA3NpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDpjNWU5YWZmMS1kYTlhLTRhYzQtODljNS1kZjkzNjdhNjI1MjMiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6MThCOEY5NjMzNTZCMTFFNEIyQTM4QUY1QTA1NTQ4MDUiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6MThCOEY5NjIzNTZCMTFFNEIyQTM4QUY1QTA1NTQ4MDUiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIChNYWNpbnRvc2gpIj4gPHhtcE1NOkRlcml2ZWRGcm9tIHN0UmVmOmluc3RhbmNlSUQ9InhtcC5paWQ6OGYxOGU2NDktNWFkNC00N2NmLWJjMjItMzZhMjMzNTBmMDgxIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOmM1ZTlhZmYxLWRhOWEtNGFjNC04OWM1LWRmOTM2N2E2MjUyMyIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pp6LF/kAAAFCSURBVHja7NtBSgJxFMfxNyPWPVpJBnWGaGHkMXThsovUqkXUNQIX0hkMhnIleodEHMjp9/IvDdEFnPf9wQ8HZ/U+82dm9bKqquxPTtWB2lNP1GM77GzUuTpWn9X3+s2sBnCk3qkjNbdmZqs+qbfqug7gw7+oVxYjr+q1Wu6f9H2g4T2X6bT/nICuft/UlsXKl3qepxdetOEtzTzwE/Chi47FzMwBNuklGDGlA1QWOLkFDwAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAATQUoA8//6QDzwABLBxgHBpj4ysyZLqYWc23uwk9AoT4GfPo+c8HqbPrDvwQ36oPtFoybmm168v391y/7Z2vOV2mH9rs+3z7woVfqwl94tlufL+o3vwUYAA/gS6DbNVMyAAAAAElFTkSuQmCC";
    static String mCheckedRadioButton = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA3NpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDpjNWU5YWZmMS1kYTlhLTRhYzQtODljNS1kZjkzNjdhNjI1MjMiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6MThCOEY5NUYzNTZCMTFFNEIyQTM4QUY1QTA1NTQ4MDUiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6MThCOEY5NUUzNTZCMTFFNEIyQTM4QUY1QTA1NTQ4MDUiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIChNYWNpbnRvc2gpIj4gPHhtcE1NOkRlcml2ZWRGcm9tIHN0UmVmOmluc3RhbmNlSUQ9InhtcC5paWQ6OGYxOGU2NDktNWFkNC00N2NmLWJjMjItMzZhMjMzNTBmMDgxIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOmM1ZTlhZmYxLWRhOWEtNGFjNC04OWM1LWRmOTM2N2E2MjUyMyIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PuPdhtoAAAJgSURBVHja7Ju/TsJAHMd/1Wh5DiejJroyYhw0usIT4ODowgphYdPJkKLPwGZoiHHiATQhahiIvoPFQJDzd9LGShC5u/659u6XfENDE9LPp9fSu/RnEEJgprYwRcwhZgNjQrJriOljbMwN5sm/0/AJWMdcYM4wK5DOmmCuMeeYD78ACn+LOQA16h5zhBl5Z/pSIXha++5o/x4B2/j5iFkFteoTs7vi3vBUgweXuUhHwDNubIKa9UIFDN2boIo1ogIIKFxagBagBWgBWoDKAhI762s0GlCtVsV/iCSwLMsihmHQkUsqlYrQb0GS4b2Uy2U1BMyDF5UAaYAXkQBpgeeVAGmC99Jut9MhgAe+VCqlYwREAS+tgKjgpRQQJbx0AqKGl0pAHPCBCBgMBmQ8HicSXliA4zgkl8uRQqHALSFOeCEBHrx3UPl8nlkCTmljhecWMAvPI0EGeC4Bf8GzSJAFnlnAf/DLSJAJnknAsvCLJMgGzySg0+kQ0zSZDt4vQUZ45kug1WpxSajX61LCc90EeSSwJip47r/BMCVECS/0IEQlZDKZRMMLPwoHKSEO+EAmQ0FIiAs+sOmwiIQ44QNdD+CREDd84AsiLBJkgA9lRWgZCbLAh7YktkiCTPChrgnOkyAbPK1Q3xCxbRuazSZks1no9XpQq9X0KzJagBagBWgBWoAWIJcAlRsm3umbon2FB8AbFWArLOCOXgI7uPEAarbN7dER0MVYCp59ytzVrbPuFyPMMeYKpg3Gaa2Je+ZPXOZf3eNe0VbaU/hpn19LOLSDeaU3PJi2z3f9O78EGADNLvwh6JNL4QAAAABJRU5ErkJggg==";
    
    /**
     * Both bitmaps are set only by initialize and stay null before it runs or when decoding fails.
     */
    static Bitmap mUncheckedImageBitmap;
    static Bitmap mCheckedImageBitmap;

    public Bitmap getUncheckedImageBitmap(){
        return mUncheckedImageBitmap;
    }
    
    public Bitmap getCheckedImageBitmap(){
        return mCheckedImageBitmap;
    }

    /**
     * Receives the mission list at the end of addPromotionData.
     */
    GameAnalytics.CampaignListener mCampaignListener;

    /**
     * The final assignment runs after the comparison, so the argument is what ends up stored
     * whichever branch was taken.
     */
    public void setOnCampaignListener(GameAnalytics.CampaignListener listener){
        if(mCampaignListener != listener)
            mCampaignListener = listener;
        else
            mCampaignListener = null;

        mCampaignListener = listener;
    }

    public static PromotionUIBuilder getInstance() {
        return _sInstance;
    }

    /**
     * Static, so it is shared by all callers; it holds the highest modifiedTime seen and is reset
     * to 0 when a view fails to build.
     */
    static long mModifiedTime = 0;
    public long getModifiedTime(){
        return mModifiedTime;
    }
    
    public void setModifiedTime(long modifiedTime){
        mModifiedTime = modifiedTime;
    }    

    /**
     * Bound to the main looper, so the cache callbacks posted by makeView and
     * notifyPendingOperationFail run on the UI thread whatever thread downloads.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    
    public static void initialize(Context context) {
    	_sPromotionSqlHelper = new PromotionSQLHelper(context);
    	
    	byte[] decodedString;
    	try {
    	    decodedString = Base64.decode(mUnCheckedRadioButton, Base64.DEFAULT);
    	    mUncheckedImageBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    	} catch (IllegalArgumentException e) {
    	    // This data is not valid base-64 (its length leaves one character over): the bitmap stays null.
    	    Tracer.error(TAG, "unchecked radio button image: " + e.getMessage());
    	}

        // Unlike the decode above, this one is outside a try, so an IllegalArgumentException from
        // Base64.decode escapes initialize after the helper is already set.
        decodedString = Base64.decode(mCheckedRadioButton, Base64.DEFAULT);
        mCheckedImageBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    private PromotionUIBuilder() {
    }
    
    public void cleanupExpiredResource(){
    	_sPromotionSqlHelper.cleanupExpiredResource();
    }

    /**
     * Returns how many entries were read before any JSONException, not how many views were built.
     * Example: with three entries where the second is a promotion lacking "adspaceList", the count
     * is 2 when getJSONArray throws. The third entry is skipped, the listener is not called, the
     * modified time is not reset, and 2 is returned.
     */
    public int addPromotionData(String payload) throws NEAFlatException {
        int addPromotionCount = 0;
        boolean makeViewError = false;
        // Used when "userType" is missing or not an int; the inner catch lets parsing continue
        // with it.
        int userType = 10;
        try {
            JSONObject _promotion = new JSONObject(payload);
            try
            {
                userType = _promotion.getInt("userType");
            }catch(JSONException e) {
                e.printStackTrace();
            }

            // getJSONArray throws rather than returning null when the key is absent, so a payload
            // without "promotionList" goes to the outer catch and returns 0.
            JSONArray promotionList = _promotion.getJSONArray("promotionList");

            Promotion promotion = null;
            if (null != promotionList) {
                List<String> missionList = new ArrayList<String>();
                int size = promotionList.length();
                for (int i = 0; i < size; ++i) {
                    // A non-object element raises ClassCastException, which the JSONException
                    // handlers do not catch, so it propagates to the caller.
                    JSONObject map = (JSONObject)promotionList.get(i);
                    promotion = Promotion.createWithMapData(map);
                    promotion.setUserType(userType);

                    addPromotionCount++;
                    // Keeps the maximum. Example: with 100 stored and entries of 150 and 120, the
                    // stored value ends at 150.
                    long modifiedTime = promotion.getModifiedTime();
                    if(getModifiedTime() < modifiedTime)
                        setModifiedTime(modifiedTime);

                    if (promotion.isPromotion()) {
                        JSONArray adspaceList = map.getJSONArray("adspaceList");
                        int size2 = adspaceList.length();
                        for (int j = 0; j < size2; ++j) {
                            String adspaceName = (String) adspaceList.get(j);
                            // Adspaces already cached are skipped, so repeating a payload does not
                            // download again; a failed makeView only marks the error and the loop
                            // continues.
                            if (!PromotionUICache.getInstance().isExistView(adspaceName)){
                                if(!makeView(adspaceName, promotion,true))
                                    makeViewError = true;
                            }

                            Tracer.debug(TAG, String.format("adspace : %s promotion_id : %d", adspaceName, promotion.getPromoId()));
                        }
                        
                        // START MISSION CAMPAIGN
                        if(promotion.isStartMission()){
                            Tracer.debug(TAG, "start mission : " + promotion.getCustomKey() + " / " + promotion.getCustomValue());
                            missionList.add(new String(promotion.getCustomKey() + "|" + promotion.getCustomValue()));
                        }
                    }
                    else {
                        // Non-promotion entries are treated as rewards and cached under their
                        // reward key instead of adspace names.
                        String viewKey = getRewardKey(promotion.getPromoId()+"");
                        if(!PromotionUICache.getInstance().isExistView(viewKey)){
                            if(!makeView(viewKey,promotion,true))
                                makeViewError = true;
                        }

                        // Both traces run for every reward entry, even when its view was already
                        // cached or failed to build.
                        Analytics.traceCampaignAchievement(promotion.getCampaignId() + "");
                        Analytics.traceCampaignReward(promotion.getCampaignId() + "");

                        Tracer.debug(TAG, String.format("reward_id : %d", promotion.getPromoId()));
                    }
                }
                
                // The listener is called directly on the calling thread, not through mHandler, and
                // only when at least one start-mission entry was seen.
                if(mCampaignListener != null){
                    if(missionList.size() > 0)
                        mCampaignListener.onMissionComplete(missionList);    
                }                
                
                
                // Discards the newest time recorded so far whenever any view in this payload
                // failed.
                if(makeViewError)
                    setModifiedTime(0);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return addPromotionCount;
    }

    /**
     * A null result means the image is not stored yet; the polling thread is woken so it can fetch
     * it, and this caller still gets null.
     */
    public byte[] getResource(String url){

        byte[] resource = _sPromotionSqlHelper.getResource(url);

        if(null == resource) {
            // wakeup
            Tracer.info(TAG,"wakeup promotion thread for dowloading image .." + url);
            PromotionManager.getInstance().wakeupPollingThread();
        }

        return resource;
    }

    /**
     * Posted to the main thread so the cache reports the show failure, with a message naming the
     * URL, on the UI thread.
     */
    private void notifyPendingOperationFail(final String adspaceName, final String url){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PromotionUICache.getInstance().notifyPendingOperationFail(adspaceName, Analytics.E_CAMPAIGN_SHOW_FAIL, String.format("can't load image [%s]",url));
            }
        });
    }

    /**
     * The property is recorded before any download, so the cache holds the promotion even when
     * this returns false. Popups need their close image first. After that, one of portrait or
     * landscape is enough: if the portrait succeeds and the landscape URL is empty, the result is
     * still true.
     */
    public boolean makeView(final String adspaceName,Promotion promotion,boolean executePendingOperation){
        final PromotionUICache uiCache = PromotionUICache.getInstance();
        uiCache.setViewProperty(adspaceName, promotion);

        boolean isPopup = promotion.getImpressionType().equals("popup");
        if(isPopup){
            if(!downloadResource(promotion.getCloseImgUrl(), promotion.getExpire())){
                notifyPendingOperationFail(adspaceName, promotion.getCloseImgUrl());
                return false;
            }
        }
        
        // Both downloads run even when the first succeeds, so both orientations are stored when
        // available.
        boolean bPort = downloadResource(promotion.getPortraitImgUrl(), promotion.getExpire());
        boolean bLands = downloadResource(promotion.getLandscapeImgUrl(), promotion.getExpire());
        if(!bPort && !bLands) {
            StringBuffer sb = new StringBuffer();
            sb.append("port " + promotion.getPortraitImgUrl());
            sb.append("land " + promotion.getLandscapeImgUrl());
            notifyPendingOperationFail(adspaceName,sb.toString());

            return false;
        }

        // The pending operation is posted only after the images needed for the view have been
        // stored.
        if(executePendingOperation) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    uiCache.executePendingOperation(adspaceName);
                }
            });
        }

        return true;
    }

    // Downloads the resource into the local cache unless it is already stored there.
    private boolean downloadResource(String urlString,String expire){
        // A null or empty URL counts as a failed download, which can fail makeView.
        if(null == urlString || 0 == urlString.length())
            return false;

        byte[] buffer = new byte[1024];
        int length = 0;
        // A stored copy short-circuits the network and returns true.
        byte[] resource = _sPromotionSqlHelper.getResource(urlString);
        if(null == resource) {
            InputStream is = null;
            HttpURLConnection conn = null;
            ByteArrayOutputStream bais = new ByteArrayOutputStream();

            try {
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                // Ten-second connect and read timeouts bound how long the caller's thread blocks
                // per image.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setInstanceFollowRedirects(true);
                is = conn.getInputStream();

                // Reads in 1024-byte chunks until read returns -1, accumulating the whole body in
                // memory before storing it.
                while ((length = is.read(buffer)) > 0) {
                    bais.write(buffer, 0, length);
                }

                if(null != buffer) {
                    // The body is stored under its URL with the promotion's expiry, which
                    // cleanupExpiredResource later relies on.
                    _sPromotionSqlHelper.setResource(bais.toByteArray(), urlString, expire);
                }
            }
            catch (Exception ex) {
                // Any failure, including an HTTP error status surfaced as an exception by
                // getInputStream, returns false and stores nothing; the finally block still runs.
                Tracer.debug(TAG,"downloadResource fail.." + ex.getMessage());
                return false;
            } finally {
                // Closes the stream, connection and buffer on both the success and failure paths,
                // and logs close errors without changing the result.
                try {
                    if (null != is) {
                        is.close();
                        is = null;
                    }
                    if (null != conn) {
                        conn.disconnect();
                        conn = null;
                    }
                    if (null != bais) {
                        bais.close();
                        bais = null;
                    }
                }catch (IOException e){
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * These three strings are the values setPromotionVisibility compares against.
     */
    public static String PROMOTION_INVISIBLE_FOREVER = "INVISIBLE_FOREVER";
    public static String PROMOTION_INVISIBLE_24HR = "INVISIBLE_24HR";
    public static String PROMOTION_VISIBLE = "VISIBLE";

    /**
     * Any existing record is deleted first, and a new one is added only for the two invisible
     * types, so VISIBLE or any other string leaves the adspace with no record. A null visibleType
     * throws after the delete has run.
     */
    public void setPromotionVisibility(String adspaceName, String visibleType){
        _sPromotionSqlHelper.deletePromotionVisivility(adspaceName);
        if(visibleType.equals(PROMOTION_INVISIBLE_24HR) || visibleType.equals(PROMOTION_INVISIBLE_FOREVER)){
            _sPromotionSqlHelper.addPromotionVisivility(adspaceName,visibleType);
        }
    }
    
    /**
     * Delegates to the stored visibility records written by setPromotionVisibility.
     */
    public boolean isPromotionVisible(String adspaceName){
    	return _sPromotionSqlHelper.isPromotionVisible(adspaceName);
    }
    
    public List<String> getBlockedPromotionList(String adspaceName){
    	return _sPromotionSqlHelper.getBlockedPromotionList(adspaceName);
    }
    
    @Override
    protected void finalize() throws Throwable {
        try{
            if(null != mHandler) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        } finally {
            super.finalize();
        }
    }
    
}
