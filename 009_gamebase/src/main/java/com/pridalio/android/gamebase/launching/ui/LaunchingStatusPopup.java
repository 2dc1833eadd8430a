/*
 * Turns a LaunchingStatus into the matching user-facing step and reports completion through one
 * OnCloseListener. show switches on the status code. Playable codes continue at once, while
 * update, block, termination, maintenance and error codes open alert dialogs. Some of those
 * buttons start the market through MarketOpener or the maintenance detail through MaintenancePage.
 * Both of these open other activities, so on those paths the close callback arrives only after the
 * host activity forwards its results to onActivityResult. The listener may be null throughout, and
 * every place that calls it checks for null first.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

public final class LaunchingStatusPopup {
    public static final String TAG = LaunchingStatusPopup.class.getSimpleName();
    
    /**
     * Two distinct request codes, so results from the market and from the maintenance page can be
     * told apart in onActivityResult.
     */
    private static final int RESULT_CODE_MARKET = 0x00009593;
    private static final int RESULT_CODE_MAINTENANCE = 0x00009594;
    
    /**
     * Created once per popup and reused by every show call, so results must be forwarded to the
     * same instance that started the activity.
     */
    private final MarketOpener mMarketOpener;
    private final MaintenancePage mMaintenancePage;
    
    public interface OnCloseListener {
        void onClose();
    }
    
    public LaunchingStatusPopup() {
        mMarketOpener = new MarketOpener();
        mMaintenancePage = new MaintenancePage();
    }
    
    /**
     * Reads the code from launchingInfo.getStatus() and picks the market URL or maintenance info
     * that branch needs; the text shown comes from the status message except in the default
     * branch.
     */
    public void show( @NonNull Activity activity, @NonNull LaunchingInfo launchingInfo, @Nullable final OnCloseListener listener ) {
        LaunchingStatus status = launchingInfo.getStatus();
        switch ( status.getCode() ) {
            // Normal service needs no UI, so the caller is told to continue right away.
            case LaunchingStatus.IN_SERVICE: {
                if ( listener != null ) {
                    listener.onClose();
                }
                break;
            }

            case LaunchingStatus.RECOMMEND_UPDATE: {
                showUpdateRecommendedPopup( activity, status.getMessage(), launchingInfo.getMarketUrl(), listener );
                break;
            }

            case LaunchingStatus.REQUIRE_UPDATE: {
                showUpdateRequiredPopup( activity, status.getMessage(), launchingInfo.getMarketUrl(), listener );
                break;
            }

            // The whitelist notice is only a toast, so the flow continues without waiting for it
            // to disappear.
            case LaunchingStatus.IN_SERVICE_BY_QA_WHITE_LIST: {
                SimpleToast.showToast( activity, status.getMessage(), Toast.LENGTH_LONG );

                if ( listener != null ) {
                    listener.onClose();
                }
                break;
            }

            case LaunchingStatus.BLOCKED_USER: {
                showBlockedUserPopup( activity, status.getMessage(), listener );
                break;
            }

            case LaunchingStatus.TERMINATED_SERVICE: {
                showServiceClosedPopup( activity, status.getMessage(), listener );
                break;
            }

            // Both inspection codes share one dialog; the maintenance info decides what the detail
            // page shows.
            case LaunchingStatus.INSPECTING_SERVICE:
            case LaunchingStatus.INSPECTING_ALL_SERVICES: {
                showServiceCheckPopup( activity, status.getMessage(), launchingInfo.getMaintenanceInfo(), listener );
                break;
            }

            case LaunchingStatus.INTERNAL_SERVER_ERROR: {
                // The error dialog's only button ends the flow through the caller's listener.
                showPopup( 
                    activity,
                    activity.getString( R.string.gamebase_launching_popup_error ),
                    status.getMessage(),
                    activity.getString( R.string.gamebase_launching_popup_ok ),
                    new OnCloseListener() {
                        @Override
                        public void onClose() {
                            if ( listener != null ) {
                                listener.onClose();
                            }
                        }
                    }
                );
                break;
            }

            default: {
                // Any other code, for example 404, shows "Unknown status code (404)" instead of
                // the server message.
                String message = "Unknown status code (" + status.getCode() + ")";
                showPopup( 
                    activity,
                    activity.getString( R.string.gamebase_launching_popup_error ),
                    message,
                    activity.getString( R.string.gamebase_launching_popup_ok ),
                    new OnCloseListener() {
                        @Override
                        public void onClose() {
                            if ( listener != null ) {
                                listener.onClose();
                            }
                        }
                    }
                );
                break;
            }
        }
    }
    
    /**
     * Update now opens the market, and once the market closes a fresh copy of this same dialog is
     * posted. The user therefore keeps coming back here until Update later is chosen, and only
     * that button reports close to the caller.
     */
    public void showUpdateRecommendedPopup( @NonNull final Activity activity, @NonNull final String message, @NonNull final String marketUrl, @Nullable final OnCloseListener listener ) {
        Logger.d( TAG, "showUpdateRecommendedPopup(" + message + ")" );
        
        // Built once per dialog and handed to MarketOpener. Its repost uses new Handler(), which
        // binds to the looper of the thread running onClose, so the dialog is rebuilt in a later
        // message rather than inside the callback.
        final MarketOpener.OnCloseListener marketViewCloseListener = new MarketOpener.OnCloseListener() {
            @Override
            public void onClose() {
                // Show the update recommended popup again once the market is closed.
                new Handler().post( new Runnable() {

                    @Override
                    public void run() {
                        showUpdateRecommendedPopup( activity, message, marketUrl, listener );
                    }
                } );
            }
        };
        SimpleAlertDialog.show(
            activity,
            activity.getString( R.string.gamebase_launching_popup_update_recommended ),
            message,
            activity.getString( R.string.gamebase_launching_popup_update_now ),
            new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    Logger.d( TAG, "Clicked update now button." );

                    // Hands marketViewCloseListener and RESULT_CODE_MARKET to MarketOpener; the
                    // caller's listener is not called on this path.
                    mMarketOpener.openMarket( activity, marketUrl, marketViewCloseListener, RESULT_CODE_MARKET );
                }
            },
            activity.getString( R.string.gamebase_launching_popup_update_later ),
            new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    Logger.d( TAG, "Clicked update later button." );

                    if ( listener != null ) {
                        listener.onClose();
                    }
                }
            },
            false );
    }
    
    /**
     * Unlike the recommended case there is no later button. The single button opens the market,
     * and the caller is told only when the market view closes.
     */
    public void showUpdateRequiredPopup( final @NonNull Activity activity, @NonNull String message, final @NonNull String marketUrl, @Nullable final OnCloseListener listener ) {
        Logger.d( TAG, "showUpdateRequiredPopup(" + message + ")" );
        showPopup(
            activity, 
            activity.getString( R.string.gamebase_launching_popup_update_required ),
            message,
            activity.getString( R.string.gamebase_launching_popup_update_now ),
            new OnCloseListener() {
                
                @Override
                public void onClose() {
                    // A new MarketOpener close listener is made for each press and wraps the
                    // caller's listener.
                    mMarketOpener.openMarket( activity, marketUrl, new MarketOpener.OnCloseListener() {

                        @Override
                        public void onClose() {
                            if ( listener != null ) {
                                listener.onClose();
                            }
                        }
                    }, RESULT_CODE_MARKET );
                }
            }
        );
    }
    
    /**
     * The caller's listener is passed straight through, so pressing OK only reports close.
     */
    public void showBlockedUserPopup( @NonNull Activity activity, @NonNull String message, @Nullable final OnCloseListener listener ) {
        Logger.d( TAG, "showBlockedUserPopup(" + message + ")" );
        showPopup( 
            activity,
            activity.getString( R.string.gamebase_launching_popup_blocked_user ),
            message,
            activity.getString( R.string.gamebase_launching_popup_ok ),
            listener
        );
    }
    
    public void showServiceClosedPopup( @NonNull final Activity activity, @NonNull String message, @Nullable final OnCloseListener listener ) {
        Logger.d( TAG, "showServiceClosedPopup(" + message + ")" );
        showPopup( 
            activity,
            activity.getString( R.string.gamebase_launching_popup_service_closed ),
            message,
            activity.getString( R.string.gamebase_launching_popup_ok ),
            new OnCloseListener() {
                @Override
                public void onClose() {
                    // finishAffinity finishes this activity and the ones below it in the task that
                    // share its affinity, before the caller hears about it.
                    ActivityCompat.finishAffinity( activity );

                    if ( listener != null ) {
                        listener.onClose();
                    }
                }
            }
        );
    }
    
    /**
     * The only button opens MaintenancePage; the caller's listener fires when that page reports
     * closed, not when this dialog is dismissed.
     */
    public void showServiceCheckPopup( @NonNull final Activity activity, @NonNull final String message, @NonNull final LaunchingMaintenanceInfo maintenanceInfo, @Nullable final OnCloseListener listener ) {
        Logger.d( TAG, "showServiceCheckPopup(" + message + ")" );
        SimpleAlertDialog.show( 
            activity,
            activity.getString( R.string.gamebase_launching_popup_maintenance ),
            message,
            activity.getString( R.string.gamebase_launching_popup_show_detail ),
            new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    // RESULT_CODE_MAINTENANCE becomes the request code of the activity
                    // MaintenancePage starts, and this is how its onActivityResult recognises the
                    // close.
                    mMaintenancePage.show( activity, message, maintenanceInfo, new MaintenancePage.OnCloseListener() {
                        @Override
                        public void onClose() {
                            Logger.v( TAG, "Maintenance popup closed." );

                            if ( listener != null ) {
                                listener.onClose();
                            }
                        }
                    }, RESULT_CODE_MAINTENANCE );
                }
            },
            false
        );
    }

    /**
     * Shared one-button dialog; pressing the button calls listener.onClose when a listener is
     * given.
     */
    private void showPopup( @NonNull final Activity activity, @NonNull final String title, @NonNull final String msg, @Nullable final String buttonText, @Nullable final OnCloseListener listener ) {
        SimpleAlertDialog.show( 
            activity,
            title,
            msg,
            buttonText,
            new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    if ( listener != null ) {
                        listener.onClose();
                    }
                }
            },
            false
        );
    }
    
    /**
     * Forwards every result to both receivers, and MaintenancePage reacts only to the request code
     * it started with. Without this forwarding the maintenance path never reports close.
     */
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        mMarketOpener.onActivityResult( requestCode, resultCode, data );
        mMaintenancePage.onActivityResult( requestCode, resultCode, data );
    }
}
