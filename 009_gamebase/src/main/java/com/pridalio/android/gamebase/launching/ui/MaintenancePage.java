/*
 * Opens the maintenance detail as another activity and calls back once that activity returns a
 * result. show records the close listener and request code. It then either opens the server-given
 * URL with ACTION_VIEW or, when there is no URL, opens WebViewActivity on a manifest-configured or
 * bundled page. That page can fetch the maintenance details through a registered web protocol.
 * onActivityResult, forwarded from LaunchingStatusPopup, matches the stored request code and fires
 * the listener once.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.protocol.MaintenanceProtocol;

final class MaintenancePage {
    private static final String TAG = MaintenancePage.class.getSimpleName();
    
    /**
     * Manifest meta-data key an app can set to replace the bundled detail page.
     */
    private static final String META_DATA_URL_KEY = "com.gamebase.maintenance.detail.url";

    private static final String DEFAULT_DETAIL_URL = "file:///android_asset/www/maintenance/gamebase-default-maintenance.html";
    
    /**
     * Both fields hold state for the latest show call only; a second show before a result arrives
     * replaces the first listener.
     */
    private OnCloseListener mCloseListener;
    
    private int mResultCode;
    
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Reads the optional detail URL from the application's manifest meta-data; a missing package,
     * missing meta-data or missing key leaves mUrl null.
     */
    private class MetaData {
        private String mUrl;
        
        public MetaData( @NonNull Context context ) {
            try {
                PackageManager packageManager = context.getPackageManager();
                if ( packageManager != null ) {
                    ApplicationInfo ai = packageManager.getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA );
                    final Bundle metaData = ai.metaData;
                    if ( metaData != null ) {
                        mUrl = metaData.getString( META_DATA_URL_KEY );
                    }
                }
            } catch ( PackageManager.NameNotFoundException e ) {
                e.printStackTrace();
            }
        }

        public boolean hasData() {
            return !TextUtils.isEmpty( mUrl );
        }
        
        public String getUrl() {
            return mUrl;
        }
        
    }
    
    public void show( @NonNull Activity activity, @NonNull String message, @NonNull LaunchingMaintenanceInfo maintenanceInfo,
            @Nullable OnCloseListener listener, int resultCode ) {
        Logger.d( TAG, "show()" );

        String url = maintenanceInfo.getUrl();
        Logger.i( TAG, "url: " + url );

        mCloseListener = listener;
        mResultCode = resultCode;
        
        // The URL is chosen in this order: a non-empty server URL opens externally; otherwise the
        // manifest meta-data URL if set, else DEFAULT_DETAIL_URL. For example, an empty server URL
        // and no meta-data opens the bundled asset page in the web view.
        if ( !TextUtils.isEmpty( url ) ) {
            showDetailExternalView( activity, url );

        } else {
            url = DEFAULT_DETAIL_URL;

            MetaData metaData = new MetaData( activity );
            if ( metaData.hasData() ) {
                url = metaData.getUrl();
            }
            
            showDetailWebView( activity, message, url, maintenanceInfo );
        }
    }
    
    private void showDetailExternalView( @NonNull Activity activity, @NonNull String url ) {
        Logger.d( TAG, "showDetailExternalView()" );

        Intent marketIntent = new Intent( Intent.ACTION_VIEW );
        marketIntent.setData( Uri.parse( url ) );
        // Started for a result, so that returning from the viewer reaches onActivityResult and
        // ends the flow.
        activity.startActivityForResult( marketIntent, mResultCode );
    }
    
    private void showDetailWebView( @NonNull Activity activity, @NonNull String message, @NonNull String url, @NonNull LaunchingMaintenanceInfo maintenanceInfo ) {
        Logger.d( TAG, "showDetailWebView()" );
        
        MaintenanceProtocol maintenanceProtocol = new MaintenanceProtocol( 
            message,
            maintenanceInfo.getMessage(),
            maintenanceInfo.getBeginDate(),
            maintenanceInfo.getEndDate(),
            maintenanceInfo.getTimezone() );
        
        WebProtocolHandler webProtocolHandler = new WebProtocolHandler();
        // Registers the maintenance data under "gamebase" and "getMaintenanceInfo", so the loaded
        // page can ask the handler for the message, dates and timezone.
        webProtocolHandler.setProtocol( "gamebase", "getMaintenanceInfo", maintenanceProtocol );
        
        WebViewIntent intent = new WebViewIntent( activity, WebViewActivity.class );
        intent.setWebProtocol( webProtocolHandler );
        intent.setUrl( url );
        intent.setBackButtonVisible( false );
        activity.startActivityForResult( intent, mResultCode );
    }
    
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Any result code, including a cancel, counts as closed; only the request code has to
        // match.
        if ( requestCode == mResultCode ) {
            Logger.d( TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")" );
            onClosed();
        }
    }
    
    private void onClosed() {
        Logger.d( TAG, "Closed popup" );
        if ( mCloseListener != null ) {
            mCloseListener.onClose();
            // Clearing the listener means a repeated result reports close at most once per show.
            mCloseListener = null;
        }
    }
}
