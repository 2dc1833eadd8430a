/*
 * Looks up the Google Play services advertising ID, either blocking on the caller's thread or on a
 * new background thread that reports through a callback. initialize must store a context before
 * either request method runs, or both throw an Error. The async path keeps its listener in a
 * static field, so every running lookup thread calls whichever listener was set most recently.
 * That callback runs on the worker thread, not on the thread that made the request.
 */
package com.pridalio.android.analytics.common.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdUtil {
    static final String TAG = "AdvertisingIdUtil";

    public interface IOnLoadAdvertisingPolicy {
        void onComplete(String advertsingID, boolean isLimitAdTrackingEnabled);
    }
    
    /**
     * Shared by both request paths and set only by initialize; the lookup reads it as the context
     * for Play services.
     */
    static Context _sApplicationContext = null;
    /**
     * Static, so a later requestAdvertisingId call replaces the listener that an earlier,
     * still-running thread will call.
     */
    static IOnLoadAdvertisingPolicy _sListener = null;
    
    public static void setOnLoadAdvertisingPolicy(IOnLoadAdvertisingPolicy listener) {
        
        if(_sListener != listener)
            _sListener = null;
            
        _sListener = listener;
    }
    
    public static void initialize(Context context) {
        _sApplicationContext = context;
    }
    
    /**
     * Blocks the calling thread while Play services answers. Any exception is printed and yields
     * null, so null covers both a failed lookup and a missing ID.
     */
    public static String requestSyncAdvertisingId() {
        if(null == _sApplicationContext) {
            throw new Error("initialize!");
        }
        
        AdvertisingIdClient.Info advertisingInfo = null;
        try {
            advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo( _sApplicationContext );
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if(null != advertisingInfo) {
            return advertisingInfo.getId();
        }
        
        return null;
    }
    
    /**
     * Each call starts a fresh thread. The listener is stored before start, so the new thread
     * already sees it.
     */
    public static void requestAdvertisingId(IOnLoadAdvertisingPolicy listener) {
        if(null == _sApplicationContext) {
            throw new Error("initialize!");
        }
        
        setOnLoadAdvertisingPolicy(listener);
        
        AdvertisingPolicyProcess process = new AdvertisingPolicyProcess();
        process.start();
    }
    
    /**
     * Every failure is logged through Tracer and reported as a null ID with limit-tracking false.
     * The listener is still called after a failed lookup, as long as one is set.
     */
    private static class AdvertisingPolicyProcess extends Thread {
        @Override
        public void run() {
            
            AdvertisingIdClient.Info advertisingInfo = null;
            String advertsingID = null;
            boolean isLimitAdvertisingTrackingEnable = false;
            
            try {
                advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo( _sApplicationContext );
            } catch (IOException e) {
                Tracer.error(TAG, "IOException: " + e.getMessage());
            } catch (GooglePlayServicesRepairableException e) {
                Tracer.error(TAG, "GooglePlayServicesRepairableException: "
                        + e.getMessage());
            } catch (GooglePlayServicesNotAvailableException e) {
                Tracer.error(TAG, "GooglePlayServicesNotAvailableException: "
                        + e.getMessage());
            } catch (Exception e) {
                Tracer.error(TAG, "Unknown Execption @AdvertisingPolicyProcess : "+ e.getMessage());
            }
            
            if(null != advertisingInfo) {
                advertsingID = advertisingInfo.getId();
                isLimitAdvertisingTrackingEnable = advertisingInfo.isLimitAdTrackingEnabled();
            }
            
            if(null != _sListener) {
                _sListener.onComplete(advertsingID, isLimitAdvertisingTrackingEnable);
            }
        }
    }
    
}
