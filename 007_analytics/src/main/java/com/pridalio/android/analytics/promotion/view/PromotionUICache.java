/*
 * Keeps one process-wide object that builds, caches, shows and hides promotion and reward overlays
 * on top of an Activity's content, keyed by adspace name. Promotion data is stored per adspace
 * through setViewProperty, built containers are cached per adspace, and show requests wait in a
 * FIFO queue whose head is the one on screen. setVisibility checks a request (missing data,
 * blocked key, expiry, duplicate), queues it and calls setVisible, which builds the view through
 * makeView and animates it. Hiding the head dequeues it, removes its view and shows the next
 * queued adspace. Blocking state lives in PromotionUIBuilder under keys made from promo id, data
 * type and campaign user.
 */
package com.pridalio.android.analytics.promotion.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.common.utils.WebUtil;
import com.pridalio.android.analytics.exception.CampaignException;
import com.pridalio.android.analytics.promotion.PromotionManager;
import com.pridalio.android.analytics.promotion.model.Promotion;
import com.pridalio.android.analytics.promotion.model.PromotionViewProperty;
import com.pridalio.android.analytics.promotion.model.enums.NEAFlatPromotionViewAnimationType;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class PromotionUICache {
    static final String TAG = "PromotionUICache";

    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to reach it.
     */
    static PromotionUICache _sInstance = new PromotionUICache();

    /**
     * The single receiver for load success, load failure, visibility change and deep-link click
     * callbacks; while null, every callback is skipped.
     */
    GameAnalytics.CampaignListener mOnCampaignListener;
    /**
     * Built container per adspace; makeView reuses an entry as it is, so redrawPromotion clears
     * this map to force a rebuild for a new Activity.
     */
    HashMap<String, ViewGroup> mViewCacheMap = new HashMap<String, ViewGroup>();
    /**
     * Promotion data per adspace; when it is non-empty, an adspace missing here makes
     * setVisibility return E_CAMPAIGN_NOTEXIST, and cleanUpPendingShowOperation drops queued
     * requests for it.
     */
    HashMap<String, Promotion> mViewPropertyCacheMap = new HashMap<String, Promotion>();
    /**
     * FIFO of show requests: index 0 is the adspace being shown, and later entries wait until the
     * head is hidden and hideViewAndNextPatch promotes the next one.
     */
    List<PendingShowOperation> mArrVisible = new LinkedList<PendingShowOperation>();
    static Activity mPromotionActivity = null;

    /**
     * Bound to the main looper so auto-hide runs on the UI thread; setVisible removes all of its
     * callbacks before each show or hide, so at most one timer from this class is pending.
     */
    Handler mAutoHideHandler = new Handler(Looper.getMainLooper());
    
    private static final int ANIMATION_DURATION = 250;
    private static final int FADE_ANIMATION_DURATION = 500;
    
    /**
     * Integer tags on a container: SHOWING is set when setVisible shows it, HIDING just before
     * hideViewAndNextPatch detaches it; setVisibility and executePendingOperation read them.
     */
    private static final int VIEW_IS_SHOWING = 0;
    private static final int VIEW_IS_HIDING = 1;

    /**
     * Only the most recently set listener receives callbacks; passing null stops all callbacks.
     */
    public void setOnCampaignListener(GameAnalytics.CampaignListener listener) {
        if(mOnCampaignListener != listener)
            mOnCampaignListener = null;
        mOnCampaignListener = listener;
    }

    public static PromotionUICache getInstance() {
        return _sInstance;
    }

    private PromotionUICache() {
        super();
    }

    public void addView(String adspaceName, ViewGroup view) {
        synchronized (this) {
            mViewCacheMap.put(adspaceName, view);
        }
    }

    public ViewGroup getView(String adspaceName) {
        synchronized (this) {
            return mViewCacheMap.get(adspaceName);
        }
    }

    public void deleteView(String adspaceName) {
        synchronized (this) {
            mViewCacheMap.remove(adspaceName);
        }
    }

    /**
     * A key present but mapped to null also counts as absent here.
     */
    public boolean isExistView(String adspaceName) {
        synchronized (this) {
            return mViewCacheMap.get(adspaceName) != null;
        }
    }

    public void clearViewCache() {
        synchronized (this) {
            mViewCacheMap.clear();
        }
    }

    /**
     * Key format is promo id, the promotion's own data type and the campaign user joined by
     * underscores, e.g. promo id 7, type "promo", user "u1" give "7_promo_u1", so blocking is
     * tracked per user.
     */
    private String getPromotionVisibleKey(Promotion prop) {
        String user = InformationUtil.getCampaignUserId();

        return String.format("%d_%s_%s", prop.getPromoId(), prop.getDataType(), user);
    }

    /**
     * Same key with the data type supplied by the caller, which lets a shown reward also block the
     * promotion of the same promo id.
     */
    private String getPromotionVisibleKey(Promotion prop, String dataType) {
        String user = InformationUtil.getCampaignUserId();

        return String.format("%d_%s_%s", prop.getPromoId(), dataType, user);
    }

    /**
     * update show/hide status
     */
    @SuppressLint("SimpleDateFormat")
    public int setVisibility(String adspaceName, boolean visible, int animation, Activity parent, int lifeTime, boolean isScreenRotation) {
        // The whole decision runs under the singleton's lock; nested calls from setVisible and
        // hideViewAndNextPatch re-enter it on the same thread.
        synchronized (this) {
            // The missing-data check applies only when some property is cached; with an empty map
            // the request goes on and setVisible decides by network state.
            if (getViewPropertyCount() > 0) {
                if (getViewProperty(adspaceName) == null) {
                    Tracer.debug(TAG, "[Warning] campaign data miss match.. " + adspaceName);
                    return Analytics.E_CAMPAIGN_NOTEXIST;
                }
            }

            Promotion property = mViewPropertyCacheMap.get(adspaceName);

            // The key combines promo id, data type and campaign user, so blocking applies per
            // user. A blocked key returns E_CAMPAIGN_SHOW_BLOCKED; the blocked list is only logged.
            if (visible && property != null && PromotionUIBuilder.getInstance().isPromotionVisible(getPromotionVisibleKey(property)) == false) {
                if (property.isPromotion()) {
                    if (property.getIsRepeatImpression().equalsIgnoreCase("n")) {
                        Tracer.debug(TAG, adspaceName + " promoid " + property.getPromoId() + " is non repeatable promotion..");
                    } else {
                        Tracer.debug(TAG, adspaceName + " promoid " + property.getPromoId() + " is repeatable but set to invisible by user..");
                    }
                } else {
                    Tracer.debug(TAG, adspaceName + " reward " + property.getPromoId() + " already showed..");
                }
                
                List<String> blockedList = PromotionUIBuilder.getInstance().getBlockedPromotionList(adspaceName);
                for(String blocked : blockedList){
                    Tracer.debug(TAG, "blocked promtion =>" + blocked);
                }
                return Analytics.E_CAMPAIGN_SHOW_BLOCKED;
            } else if (visible && property != null && property.getExpire() != null && property.getUserType() == 10) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Calendar mCalendar = Calendar.getInstance();
                Date nowDate = mCalendar.getTime();

                Date endDate = null;
                try {
                    endDate = simpleDateFormat.parse(property.getExpire());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A past expiry returns before anything is queued, so an expired request never
                // enters mArrVisible.
                if (null != endDate && endDate.compareTo(nowDate) < 0) {
                    return Analytics.E_CAMPAIGN_SHOW_EXPIRED;
                } 
            }

            PendingShowOperation pendingOperation = null;

            if (visible == true) {
                // Read before this request is queued, so preview is the container of whatever
                // adspace is currently at the head, or null if none is built.
                pendingOperation = getTopPendingShowOperation();
                ViewGroup preview = null;
                if (null != pendingOperation) {
                    preview = mViewCacheMap.get(pendingOperation.getAdspaceName());
                }

                // Calls with isScreenRotation true come from paths whose request is already queued
                // (the next-in-line display, executePendingOperation, auto-hide), so they skip the
                // duplicate check and queueing.
                if (isScreenRotation == false) {
                    // Only the tail is compared, so a repeat request for the adspace just queued
                    // returns E_CAMPAIGN_SHOW_ALREADY. An earlier entry with the same name is not compared.
                    int count = mArrVisible.size();
                    if (count > 0) {
                        pendingOperation = mArrVisible.get(count - 1);
                        if (null != pendingOperation && pendingOperation.getAdspaceName().equals(adspaceName)) {
                            return Analytics.E_CAMPAIGN_SHOW_ALREADY;
                        }
                    }

                    pendingOperation = new PendingShowOperation(parent, animation, adspaceName, lifeTime);
                    addPendingShowOperation(pendingOperation);
                }

                // Example: A is on screen with queue [A]; a request for B makes the queue [A, B],
                // A's tag is SHOWING and the size is 2, so B returns E_CAMPAIGN_SHOW_PENDING and
                // waits for A to be hidden. With an empty queue, preview is null and the new head
                // is shown at once.
                if ((null != preview && ((Integer) preview.getTag()).intValue() == VIEW_IS_SHOWING) && (isScreenRotation == false && mArrVisible.size() >= 2)) {
                    return Analytics.E_CAMPAIGN_SHOW_PENDING;
                } else {
                    setVisible(adspaceName, visible, animation, parent, lifeTime, isScreenRotation);
                }

            } else {

                // Index 0 means the head, which is the one on screen, was removed and its view
                // must come down; a higher index only drops a waiting request without touching the
                // screen.
                int result = removePendingShowOperation(adspaceName);
                if (result == -1) {
                    // Nothing is queued for this adspace, so nothing is hidden and 28673 is
                    // returned instead of 0.
                    return 28673;
                }

                if (result == 0) {
                    setVisible(adspaceName, visible, animation, parent, lifeTime, isScreenRotation);
                }
            }

            return 0;
        }

    }

    /**
     * Does the on-screen part of an accepted request: builds or fetches the container, runs the
     * show or hide animation, records impressions and blocking, notifies the listener and arms
     * auto-hide. It returns 0 also when no view could be built or the view is not attached.
     */
    private int setVisible(String adspaceName, boolean visible, int animation, Activity parent, int lifeTime, boolean isScreenRotation) {
        ViewGroup view = null;
        final Promotion prop = getViewProperty(adspaceName);

        if (visible == true) {
            // With no property and a stable network, the request is dequeued and E_CAMPAIGN_NOTEXIST returned.
            // Otherwise it stays queued and E_CAMPAIGN_SHOW_PENDING is returned.
            if (null == prop) {
                if (PromotionManager.getInstance().isNetworkStable()) {
                    Tracer.debug(TAG, ">>>>> promotion is empty, but network is stable ... delete top pending...");
                    removePendingShowOperation(adspaceName);

                    return Analytics.E_CAMPAIGN_NOTEXIST;
                } else {
                    Tracer.debug(TAG, ">>>>> promotion is empty caused by network unstable ..");
                    return Analytics.E_CAMPAIGN_SHOW_PENDING;
                }
            }

            // makeView attaches the container to the Activity; it returns null when an image is
            // missing or undecodable, and the request then stays queued while this method returns
            // 0.
            view = makeView(parent, prop, adspaceName, animation);
        } else {
            // Hiding only uses the cached container; an adspace that was never built stops at the
            // null check below.
            view = getView(adspaceName);
        }

        if (null == view) {
            return 0;
        }

        // Cancels an auto-hide armed for an earlier view so it cannot hide the one being handled
        // now.
        mAutoHideHandler.removeCallbacksAndMessages(null);
        
        Animation anim;

        // get container
        final ViewManager existParent = (ViewManager) view.getParent();
        if (existParent == null) {
            return 0;
        }

        final ViewGroup existView = view;
        // Stops an animation still running on this container before a new one starts on it.
        existView.clearAnimation();

        // The default branch sets no tag and starts no animation, but the impression and listener
        // steps below still run.
        switch (NEAFlatPromotionViewAnimationType.valueOf(animation)) {
        case ANIMATION_NONE:
            if (visible) {
                view.setTag(VIEW_IS_SHOWING);
            } else {
                // Without animation the container is detached and the next queued adspace shown
                // immediately; the animated branches do the same from onAnimationEnd.
                hideViewAndNextPatch(existParent, existView);
            }
            break;
        case ANIMATION_FADE:
            if (visible) {
                existView.setTag(VIEW_IS_SHOWING);
                // Fades in from fully transparent to opaque over 500 ms with deceleration; the
                // hide branch fades out over the same time and only then detaches the view.
                anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setDuration(FADE_ANIMATION_DURATION);
                existView.startAnimation(anim);
            } else {
                anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.setDuration(FADE_ANIMATION_DURATION);
                AnimationListener listener = new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideViewAndNextPatch(existParent, existView);
                    }
                };
                anim.setAnimationListener(listener);
                existView.startAnimation(anim);
            }
            break;
        case ANIMATION_SLIDE:
            if (visible) {
                existView.setTag(VIEW_IS_SHOWING);
                // TranslateAnimation takes absolute pixel deltas here: the view starts 1001 px
                // below its place and slides up over 250 ms; the hide branch slides it 800 px down
                // before removal.
                anim = new TranslateAnimation(1f, 1f, 1001f, 1f);
                anim.setDuration(ANIMATION_DURATION);
                existView.startAnimation(anim);
            } else {
                anim = new TranslateAnimation(1f, 1f, 1f, 800f);
                anim.setDuration(ANIMATION_DURATION);
                AnimationListener listener = new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideViewAndNextPatch(existParent, existView);
                    }
                };
                anim.setAnimationListener(listener);
                existView.startAnimation(anim);
            }
            break;
        default:
            break;
        }

        // Impression bookkeeping runs only for a show, right after the show animation is started.
        if (visible == true) {
            if (prop.isPromotion()) {
                // Each successful show of a promotion reports the exposure to the server and
                // traces it by campaign id; rewards report neither.
                PromotionManager.getInstance().notifyCampaignShowToServer(prop);
                Analytics.traceCampaignExposure(prop.getCampaignId()+""); 
            
                if (prop.getIsRepeatImpression().equalsIgnoreCase("n")) {
                    // "n" marks a non-repeatable promotion: once shown, its key is blocked
                    // forever, and later show requests return E_CAMPAIGN_SHOW_BLOCKED.
                    PromotionUIBuilder.getInstance().setPromotionVisibility(getPromotionVisibleKey(prop), PromotionUIBuilder.PROMOTION_INVISIBLE_FOREVER);
                }
            } else {
                // in case of reward, set both promotion and reward as invisible
                PromotionUIBuilder.getInstance().setPromotionVisibility(getPromotionVisibleKey(prop), PromotionUIBuilder.PROMOTION_INVISIBLE_FOREVER);
                PromotionUIBuilder.getInstance().setPromotionVisibility(getPromotionVisibleKey(prop, "promo"), PromotionUIBuilder.PROMOTION_INVISIBLE_FOREVER);
            }
        }
        
        if (mOnCampaignListener != null) {
            // Fired for both shows and hides, but only when a container was found and attached.
            mOnCampaignListener.onCampaignVisibilityChanged(adspaceName, visible);
        }
        
        // A positive lifeTime is a delay in milliseconds, e.g. 5000 hides the view 5 s later. The
        // posted call passes a null Activity, which the hide path does not use because it reads
        // only the cached container.
        if (visible && lifeTime > 0) {    
            mAutoHideHandler.removeCallbacksAndMessages(null);
            mAutoHideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(adspaceName, false, animation, null, 0, true);
                }
            }, lifeTime);
        }
        
        return 0;
    }

    /**
     * Tags the container as hiding and detaches it, then shows the new head of the queue;
     * setVisibility already removed the hidden adspace, so the head is the next waiting request.
     * isScreenRotation is passed as true so that request is not queued a second time. From
     * onAnimationEnd this runs later on the UI thread, and setVisibility takes the lock again.
     */
    private void hideViewAndNextPatch(final ViewManager existParent, final ViewGroup existView) {
        existView.setTag(VIEW_IS_HIDING);
        existParent.removeView(existView);

        if (mArrVisible.size() > 0) {
            PendingShowOperation po = getTopPendingShowOperation();
            setVisibility(po.getAdspaceName(), true, po.getAnimation(), po.getParent(), po.getLifeTime(), true);
        }
    }

    /**
     * True while the adspace has any queued request, shown or waiting; it does not look at the
     * view itself.
     */
    public boolean getVisibility(String adspaceName) {
        synchronized (this) {
            PendingShowOperation po = getPendingShowOperation(adspaceName);

            return po != null;
        }
    }

    /**
     * setVisibility uses this count to decide whether a missing adspace is an error.
     */
    public int getViewPropertyCount() {
        return mViewPropertyCacheMap.size();
    }

    /**
     * A later call for the same adspace replaces the stored promotion, but an already cached
     * container keeps its old images and listeners until the view cache is cleared.
     */
    public void setViewProperty(String adspaceName, Promotion prop) {
        mViewPropertyCacheMap.put(adspaceName, prop);
    }

    public Promotion getViewProperty(String adspaceName) {
        return mViewPropertyCacheMap.get(adspaceName);
    }

    /**
     * Retries the head of the queue when it is not on screen: its container was never built (e.g.
     * an image was not available on the first try) or is tagged hiding. Passing true for
     * isScreenRotation keeps it from being queued twice; requests behind the head are left
     * waiting.
     */
    public void executePendingOperation(String adspaceName) {
        synchronized (this) {
            if (getVisibility(adspaceName) == true) {
                PendingShowOperation po = getTopPendingShowOperation();
                if (po != null && po.getAdspaceName().equals(adspaceName)) {
                    ViewGroup view = mViewCacheMap.get(adspaceName);
                    if (null == view) {
                        Tracer.debug(TAG, "execute top pendingShowOperation " + po.getAdspaceName());
                        po = getPendingShowOperation(adspaceName);
                        setVisibility(adspaceName, true, po.getAnimation(), po.getParent(), po.getLifeTime(), true);
                    } else if (((Integer) view.getTag()).intValue() == VIEW_IS_HIDING) {
                        po = getPendingShowOperation(adspaceName);
                        setVisibility(adspaceName, true, po.getAnimation(), po.getParent(), po.getLifeTime(), true);
                    }
                }
            }
        }
    }

    /**
     * Acts only when the failing adspace is the head; a waiting request with that name stays
     * queued and no callback is sent.
     */
    public void notifyPendingOperationFail(String adspaceName, int errorCode, String errorMsg) {
        synchronized (this) {
            PendingShowOperation po = getTopPendingShowOperation();
            if (po != null && po.getAdspaceName().equals(adspaceName)) {
                removePendingShowOperation(adspaceName);

                if (mOnCampaignListener != null) {
                    mOnCampaignListener.onCampaignLoadFail(adspaceName, new CampaignException(errorCode, errorMsg));
                }
            }
        }
    }

    /**
     * Picks the image for the orientation and falls back to the other one when it is empty; both
     * empty gives null, as does any rot other than 0 or 1.
     */
    private String getBackgroundImageUrl(Promotion prop, int rot) {
        String portraitUrl = prop.getPortraitImgUrl();
        String landScapeUrl = prop.getLandscapeImgUrl();

        if ((portraitUrl == null || portraitUrl.length() == 0) && (landScapeUrl == null || landScapeUrl.length() == 0)) {
            Log.e(TAG, "[ERROR] Promotion 's both background image url is null ...");
            return null;
        }

        String optimizedUrl = null;

        // 0: portrait, 1: landscape
        switch (rot) {
        case 0:
            if (prop.getPortraitImgUrl() != null && prop.getPortraitImgUrl().length() > 0) {
                optimizedUrl = prop.getPortraitImgUrl();
            } else {
                optimizedUrl = prop.getLandscapeImgUrl();
            }
            break;
        case 1:
            if (prop.getLandscapeImgUrl() != null && prop.getLandscapeImgUrl().length() > 0) {
                optimizedUrl = prop.getLandscapeImgUrl();
            } else {
                optimizedUrl = prop.getPortraitImgUrl();
            }
            break;
        }

        return optimizedUrl;
    }

    /**
     * On the first call for an adspace it decodes the close image (popup only) and the background,
     * sizes the image view, adds the close button, repeat option and click handling, caches the
     * container and reports load success. Later calls reuse the cached container. Either way the
     * container is attached to the Activity's content. Missing or undecodable images return null
     * without caching; a null parent, e.g. a collected weak reference, throws Error.
     */
    private ViewGroup makeView(Activity parent, final Promotion prop, final String adspaceName, final int animation) {
        // backImageView + (?text) + (?checkBox) + (?closeButton)
        if (null == parent) {
            throw new Error("cannot find activity!");
        }

        boolean isPopup = prop.getImpressionType().equalsIgnoreCase("popup");
        Point size = null;

        ImageView promotionView = new ImageView(parent);
        PromotionViewProperty viewProperty = prop.getPromotionViewProperty();

        RelativeLayout container = null;
        LayoutParams cLayoutParams = null;

        // The cached container keeps the sizes and listeners from its first build; only new
        // match-parent layout params are made for attaching.
        if (isExistView(adspaceName)) {
            container = (RelativeLayout) getView(adspaceName);
            cLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {

            PromotionUIBuilder builder = PromotionUIBuilder.getInstance();
            Bitmap closeBitmap = null;

            if (isPopup) {
                byte[] closeImage = builder.getResource(prop.getCloseImgUrl());
                if (closeImage == null) {
                    Tracer.debug(TAG, "close image is null...");
                    return null;
                }

                closeBitmap = BitmapFactory.decodeByteArray(closeImage, 0, closeImage.length);
                if (closeBitmap == null) {
                    Tracer.debug(TAG, adspaceName + " invalid closeImage" + closeImage.length);
                    return null;
                }
            }

            // Codes 0 (portrait) and 1 (landscape) are the ones getBackgroundImageUrl and the
            // ratio choice below expect.
            int rot = Settings.getInstance().getDeviceOrientation(parent);

            byte[] imgBytes = builder.getResource(getBackgroundImageUrl(prop, rot));
            if (imgBytes == null) {
                Tracer.debug(TAG, adspaceName + " background image is null...");
                return null;
            }
            Bitmap backgroundBitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
            if (backgroundBitmap == null) {
                Tracer.debug(TAG, adspaceName + " invalid backgroundImage" + imgBytes.length);
                return null;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                size = getSizeOfScreenHigherThanHoneyComb(parent);
            } else {
                size = getSizeOfScreenLowerThanHoneyComb(parent);
            }

            final int screenWidth = size.x;
            final int screenHeight = size.y;
            // Example: a 1080x1920 screen with a horizontal ratio of 0.8 gives width 864; a
            // 600x400 bitmap has ratio 0.667, so height is 576.
            float ratioHeightWidth = (float) backgroundBitmap.getHeight() / (float) backgroundBitmap.getWidth();
            float HorizontalRatio = 0;

            if (rot == 0) {
                HorizontalRatio = viewProperty.getPortImgHorizontalRatio();
            } else if (rot == 1) {
                HorizontalRatio = viewProperty.getLandImgHorizontalRatio();
            }

            int imageViewWidth = (int) (screenWidth * HorizontalRatio);
            int imageViewHeight = (int) (imageViewWidth * ratioHeightWidth);

            // Clamp example: a 400x1200 bitmap has ratio 3, so width 864 would need height 2592;
            // height becomes 1920 and width 640, keeping the aspect ratio.
            if (imageViewHeight > screenHeight) {
                imageViewHeight = screenHeight;
                imageViewWidth = (int) ((float) imageViewHeight / ratioHeightWidth);
            }

            // The margin is a fraction of screen height, e.g. 0.05 on a 1920 px screen gives 96
            // px.
            float bottomMargin = viewProperty.getMargin() * screenHeight;

            container = new RelativeLayout(parent);
            cLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // LayoutParams
            LayoutParams llayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llayoutParams.width = imageViewWidth;
            llayoutParams.height = imageViewHeight;

            // A banner is centred horizontally and pinned to the bottom or, for any other margin
            // type, to the top of the screen; a popup is centred on both axes.
            if (isPopup == false) { // Banner
                if (viewProperty.getMarginType().equalsIgnoreCase("bottom")) {
                    llayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    llayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    llayoutParams.bottomMargin = (int) bottomMargin;
                } else {
                    llayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    llayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    llayoutParams.bottomMargin = (int) bottomMargin;
                }
            } else { // Popup
                llayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            }

            promotionView.setLayoutParams(llayoutParams);
            promotionView.setImageBitmap(backgroundBitmap);
            promotionView.setScaleType(ScaleType.FIT_XY);
            // Ids 1 to 4 are referenced by the RelativeLayout rules of the close button, radio
            // button and text, so they must stay consistent with those rules.
            promotionView.setId(1);
            container.addView(promotionView);
            
            if (isPopup) {

                // The shorter screen side sizes the controls, so they keep one size in portrait
                // and landscape.
                int smallerScreenSize = screenWidth >= screenHeight ? screenHeight : screenWidth;

                container.addView(makeCloseButton(parent, smallerScreenSize, closeBitmap, adspaceName, animation, prop));

                if (prop.isPromotion()) {
                    if (prop.getIsRepeatImpression().equalsIgnoreCase("y")) {
                        // The repeat option text must be an integer string or parseInt throws
                        // NumberFormatException; 1 makes a checked box block for 24 hours, any
                        // other number blocks forever.
                        int promoRepeatoptionText = Integer.parseInt(prop.getRepeatOptionText());
                        String promoRepeatoptionSentence = prop.getRepeatOptionSentence();
                        String promoRepeatOptionColor = prop.getRepeatOptionColor();
                        container.addView(makeRadioButton(parent, smallerScreenSize, adspaceName, promoRepeatoptionText, prop));
                        container.addView(makeForegroundRatioText(parent, smallerScreenSize, promoRepeatoptionSentence, promoRepeatOptionColor));
                    }

                    // Only promotions with a landing URL get a click handler; rewards and
                    // promotions without a URL get none.
                    if (false == StringUtil.isEmpty(prop.getLandingUrl())) {
                        promotionView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickPromotion(prop, v);
                            }
                        });
                    } else {
                        promotionView.setOnClickListener(null);
                    }
                } else {
                    promotionView.setOnClickListener(null);
                }
            } else { // banner
                if (prop.isPromotion() && false == StringUtil.isEmpty(prop.getLandingUrl())) {
                    promotionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickPromotion(prop, v);
                        }
                    });
                } else {
                    promotionView.setOnClickListener(null);
                }
            }

            // The string tag is replaced by an Integer state tag once setVisible shows the
            // container with one of the three known animation types.
            container.setTag("container");
            addView(adspaceName, container);

            if (mOnCampaignListener != null) {
                mOnCampaignListener.onCampaignLoadSuccess(adspaceName);
            }
        }

        // A view that already has a parent cannot be added again (Android throws
        // IllegalStateException), so a reused container is detached first.
        if (container.getParent() != null) {
            ((ViewGroup) (ViewManager) container.getParent()).removeView(container);
        }

        container.invalidate();

        parent.addContentView(container, cLayoutParams);

        return container;
    }

    /**
     * Records the click by campaign id; deep links go to the listener's onCampaignClick, and other
     * landing types open through WebUtil using the clicked view's context, which is cast to
     * Activity.
     */
    private void clickPromotion(Promotion promotion, View v) {
        if (promotion == null) {
            return;
        }
        
        Analytics.traceCampaignClick(promotion.getCampaignId()+"");
        
        String landingUrl = promotion.getLandingUrl();
        if (promotion.getLandingType() == Promotion.LandingType.DeepLink) {
            if (mOnCampaignListener != null && landingUrl != null) {
                mOnCampaignListener.onCampaignClick(landingUrl);
            }
        } else {
            if (landingUrl != null) {
                Activity activity = (Activity) v.getContext();
                WebUtil.openUrl(activity, landingUrl);
            }
        }
    }

    /**
     * Make close button
     * @param parent
     * @param smallerSize
     * @param closeBitmap
     * @param adspaceName
     * @param animation
     * @param promotion
     * @return
     */
    private ImageButton makeCloseButton(Activity parent, int smallerSize, Bitmap closeBitmap, final String adspaceName, final int animation,
            Promotion promotion) {
        ImageButton closeButton = new ImageButton(parent);

        // LayoutParams
        LayoutParams t1Param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // VALUE
        int closeImageSize = (int) (smallerSize * 0.09f);
        // Example: a shorter side of 1080 gives a 97 px image in a 194 px touch area, and offset
        // is 48.
        int hitRegionSize = (int) (closeImageSize * 2.0f);

        t1Param.width = hitRegionSize;
        t1Param.height = hitRegionSize;
        int offset = t1Param.width / 4;
        t1Param.addRule(RelativeLayout.ALIGN_RIGHT, 1);
        t1Param.addRule(RelativeLayout.ALIGN_TOP, 1);
        // Negative top and right margins of a quarter of the touch area push the button up and
        // right so it sits over the image's corner.
        t1Param.setMargins(0, -offset, -offset, 0);
        // The colour string has alpha 00, so the button background is fully transparent and only
        // the bitmap shows.
        closeButton.setBackgroundColor(Color.parseColor("#00FF00FF"));
        closeButton.setImageBitmap(Bitmap.createScaledBitmap(closeBitmap, closeImageSize, closeImageSize, true));

        closeButton.setLayoutParams(t1Param);
        closeButton.setId(2);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through setVisibility with isScreenRotation false; the head is
                // removed from the queue, its view taken down and the next queued adspace shown.
                setVisibility(adspaceName, false, animation, null, 0, false);
            }
        });

        return closeButton;
    }

    private TextView makeForegroundRatioText(Activity parent, int smallerSize, final String text, final String color) {
        // Any colour word other than "white" or "black", in any letter case, gives red text.
        int textColor = Color.RED;

        if (color.equalsIgnoreCase("white")) {
            textColor = Color.WHITE;
        } else if (color.equalsIgnoreCase("black")) {
            textColor = Color.BLACK;
        }

        // Id 4 and 13 sp are fixed for the repeat-option caption placed beside the radio button.
        return makeRadioTextView(parent, smallerSize, 4, 13, text, textColor);
    }

    // text view for ratio button
    private TextView makeRadioTextView(Activity parent, int smallerSize, int id, int textSize, final String text, int textColor) {
        // Example: a shorter side of 1080 gives size 54, touch area 81 and padding 13, the same
        // padding the radio button uses, so the caption lines up with its image.
        TextView radioButton = new TextView(parent);

        // LayoutParams
        LayoutParams rbLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // VALUE
        int radioButtonSize = (int) (smallerSize * 0.05f);
        // offset for getting hit region(bigger)
        int hitRegionSize = (int) (radioButtonSize * 1.5f);
        int offset = (hitRegionSize - radioButtonSize) / 2;

        // Placed right of the radio button (id 3) and stretched between its top and bottom edges.
        rbLayoutParams.addRule(RelativeLayout.RIGHT_OF, 3);
        rbLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 3);
        rbLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 3);
        radioButton.setPadding(0, offset, offset, offset);

        radioButton.setLayoutParams(rbLayoutParams);
        radioButton.setId(id);
        radioButton.setText(text);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        radioButton.setTextColor(textColor);
        radioButton.setTypeface(null, Typeface.BOLD);

        return radioButton;
    }

    /**
     * make radio button
     * @param parent
     * @param smallerSize
     * @param adspaceName
     * @param visibility
     * @param prop
     * @return
     */
    private ImageView makeRadioButton(Activity parent, int smallerSize, final String adspaceName, final int visibility, final Promotion prop) {
        // Sits at the bottom-left of the image view (id 1), its touch area 1.5 times the drawn
        // size with the extra split evenly as padding.
        final ImageView radioButton = new ImageView(parent);

        // LayoutParams
        LayoutParams rbLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // VALUE
        int radioButtonSize = (int) (smallerSize * 0.05f);
        int innerOffset = radioButtonSize / 2;

        // offset for getting hit region(bigger)
        int hitRegionSize = (int) (radioButtonSize * 1.5f);
        int offset = (hitRegionSize - radioButtonSize) / 2;

        rbLayoutParams.width = hitRegionSize;
        rbLayoutParams.height = hitRegionSize;

        rbLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
        rbLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
        radioButton.setPadding(offset, offset, offset, offset);
        radioButton.setBackgroundColor(Color.parseColor("#00FF00FF"));

        // set default image
        if (PromotionUIBuilder.getInstance().isPromotionVisible(adspaceName)) {
            radioButton.setImageBitmap(PromotionUIBuilder.getInstance().getUncheckedImageBitmap());
        } else {
            radioButton.setImageBitmap(PromotionUIBuilder.getInstance().getCheckedImageBitmap());
        }

        radioButton.setLayoutParams(rbLayoutParams);
        radioButton.setId(3);

        radioButton.setOnClickListener(new OnClickListener() {
            // clickCount starts at 0 for each built button, so the first click always checks it
            // whatever image was shown: odd clicks check and block the key, even clicks uncheck
            // and set PROMOTION_VISIBLE.
            int clickCount = 0;

            @Override
            public void onClick(View v) {
                ++clickCount;
                if ((clickCount % 2) == 0) {
                    radioButton.setImageBitmap(PromotionUIBuilder.getInstance().getUncheckedImageBitmap());
                    PromotionUIBuilder.getInstance().setPromotionVisibility(getPromotionVisibleKey(prop), PromotionUIBuilder.PROMOTION_VISIBLE);
                } else {
                    radioButton.setImageBitmap(PromotionUIBuilder.getInstance().getCheckedImageBitmap());

                    if (visibility == 1) {
                        PromotionUIBuilder.getInstance().setPromotionVisibility(getPromotionVisibleKey(prop), PromotionUIBuilder.PROMOTION_INVISIBLE_24HR);
                    } else {
                        PromotionUIBuilder.getInstance().setPromotionVisibility(getPromotionVisibleKey(prop), PromotionUIBuilder.PROMOTION_INVISIBLE_FOREVER);
                    }
                }
            }
        });

        return radioButton;
    }

    /**
     * The head is the adspace currently shown or next to be shown; null when nothing is queued.
     */
    public PendingShowOperation getTopPendingShowOperation() {
        synchronized (this) {
            int count = mArrVisible.size();
            if (count > 0) {
                return mArrVisible.get(0);
            }

            return null;
        }
    }

    /**
     * Rebinds every queued request to the new Activity so later shows attach there.
     */
    private void updateAllParent(Activity parent) {
        synchronized (this) {
            for (PendingShowOperation po : mArrVisible) {
                po.setParent(parent);
            }
        }
    }

    /**
     * Returns the first request with this name, searching from the head.
     */
    public PendingShowOperation getPendingShowOperation(String adspaceName) {
        synchronized (this) {
            for (PendingShowOperation po : mArrVisible) {
                if (adspaceName.equals(po.getAdspaceName())) {
                    return po;
                }
            }

            return null;
        }
    }

    /**
     * Removes only the first match and returns its former index, or -1 if none; callers treat
     * index 0 as the request on screen.
     */
    public int removePendingShowOperation(String adspaceName) {
        int index = -1;

        synchronized (this) {
            PendingShowOperation po = null;
            int size = mArrVisible.size();

            for (int i = 0; i < size; i++) {
                po = mArrVisible.get(i);

                if (adspaceName.equals(po.getAdspaceName())) {
                    mArrVisible.remove(i);

                    index = i;
                    break;
                }
            }

            return index;
        }
    }

    /**
     * Drops every queued request whose adspace has no cached promotion, keeping the order of the
     * rest; the head may be among them, and its view is not hidden here.
     */
    public void cleanUpPendingShowOperation() {
        synchronized (this) {
            PendingShowOperation po;

            Iterator<PendingShowOperation> ite = mArrVisible.iterator();
            while (ite.hasNext()) {
                po = ite.next();

                if (mViewPropertyCacheMap.containsKey(po.getAdspaceName()) == false) {
                    ite.remove();

                    Tracer.debug(TAG, "[Warning] cleanup pending show operation ... " + po.getAdspaceName());
                }
            }
        }
    }

    public void addPendingShowOperation(PendingShowOperation po) {
        synchronized (this) {
            mArrVisible.add(po);
        }
    }

    /**
     * Display.getSize exists from API 13, which is why this path needs HONEYCOMB_MR2.
     */
    @TargetApi(13)
    private static Point getSizeOfScreenHigherThanHoneyComb(Activity parent) {
        Point size = new Point();
        Display display = parent.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        return size;
    }

    /**
     * Used below API 13; widthPixels and heightPixels give the same width and height pair.
     */
    private static Point getSizeOfScreenLowerThanHoneyComb(Activity parent) {
        Display display = parent.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        return new Point(outMetrics.widthPixels, outMetrics.heightPixels);
    }

    /**
     * Rebuilds the display for a new Activity: the view cache is cleared so makeView measures and
     * builds again, every queued request is rebound, and only the head is drawn. It calls
     * setVisible directly, so the blocking, expiry and duplicate checks are skipped and the queue
     * is left as it was.
     */
    public void redrawPromotion(Activity activity) {
        // clean up the cache
        clearViewCache();
        // update all parent activity reference
        updateAllParent(activity);

        // redraw only the top promotion
        PendingShowOperation po = getTopPendingShowOperation();

        if (po != null) {
            setVisible(po.getAdspaceName(), true, po.getAnimation(), activity, po.getLifeTime(), false);
        }
    }

    /**
     * A queued show request; the Activity is held weakly so the queue does not keep a finished
     * Activity alive, and getParent returns null once it is collected.
     */
    private static class PendingShowOperation {

        WeakReference<Activity> mParent;
        int mAnimation;
        String mAdspaceName;
        int mLifeTime;

        public PendingShowOperation(Activity parent, int animation, String adpsaceName, int lifeTime) {
            mParent = new WeakReference<Activity>(parent);
            mAnimation = animation;
            mAdspaceName = adpsaceName;
            mLifeTime = lifeTime;
        }

        public Activity getParent() {
            return mParent.get();
        }

        public void setParent(Activity parent) {
            mParent = new WeakReference<Activity>(parent);
        }

        public int getAnimation() {
            return mAnimation;
        }

        public String getAdspaceName() {
            return mAdspaceName;
        }

        public int getLifeTime() {
            return mLifeTime;
        }
    }
}
