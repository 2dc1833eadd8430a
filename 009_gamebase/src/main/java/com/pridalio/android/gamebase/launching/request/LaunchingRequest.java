/*
 * Builds the launching status request sent over the web socket. The superclass receives the
 * product id, protocol, server API version, app id and call count, and the constructor then adds
 * app, SDK, device, locale and notice parameters read from GamebaseSystemInfo.
 */
package com.pridalio.android.gamebase.launching.request;

import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

class LaunchingRequest extends WebSocketRequest {
    /**
     * Product id passed to WebSocketRequest for every launching request.
     */
    private static final String LAUNCHING_PRODUCT_ID = "launching";
    
    LaunchingRequest( String protocol, String userId, long lastCheckedNoticeTime, int callCount ) {
        super( LAUNCHING_PRODUCT_ID, protocol, 
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(),
                callCount );
        
        // appId goes into the parameters as well as into the superclass arguments.
        putParameter( "appId", GamebaseSystemInfo.getInstance().getAppId() );
        putParameter( "clientVersion", GamebaseSystemInfo.getInstance().getAppVersion() );
        // A null or empty userId leaves the key out instead of sending a blank value.
        if( !TextUtils.isEmpty( userId ) ) {
            putParameter( "userId", userId );
        }
        putParameter( "sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion() );
        putParameter( "uuid", GamebaseSystemInfo.getInstance().getGuestUUID() );
        putParameter( "deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey() );
        putParameter( "osCode", GamebaseSystemInfo.getInstance().getOsCode() );
        putParameter( "osVersion", GamebaseSystemInfo.getInstance().getOsVersion() );
        putParameter( "deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel() );
        putParameter( "language", GamebaseSystemInfo.getInstance().getLanguageCode() );
        putParameter( "deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice() );
        putParameter( "usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM() );
        // Passed through unchanged as a long from the caller.
        putParameter( "lastCheckedNoticeTime", lastCheckedNoticeTime );
    }

}
