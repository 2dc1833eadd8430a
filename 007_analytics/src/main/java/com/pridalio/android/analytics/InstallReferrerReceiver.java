/*
 * Handles the Play install referrer broadcast. The referrer extra, or "unknown" when it is absent,
 * is sent through Analytics.traceInstallationReferrer when the SDK is ready. If the SDK is not
 * ready, or the send returns nonzero, the referrer is stored by saveReferer. The same intent is
 * then passed to every receiver class named in this receiver's manifest meta-data.
 */
package com.pridalio.android.analytics;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.utils.Tracer;

import java.util.Set;

public class InstallReferrerReceiver extends BroadcastReceiver
{
	static final String REFERRER_SIGNITURE = "referrer";	
	static final String REFERRER_INTENT_ACTION = "com.android.vending.INSTALL_REFERRER";
	static final String TAG = "InstallReferrerReceiver";
	
	/**
	 * Writes with commit, which stores synchronously, and sets INSTALL_REFERRER_SENT to "N" beside
	 * the value before calling setIntallRefererRecieved on Settings.
	 */
	private void saveReferer(Context context, String info)
	{
		Tracer.debug(TAG,"Save Referrer data "+info);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = pref.edit();
        e.putString("INSTALL_REFERRER_URL",info).commit();
        e.putString("INSTALL_REFERRER_SENT","N").commit();
        Settings.getInstance().setIntallRefererRecieved();
	}
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	Tracer.notice(TAG, "Google Referrer received ..");
    	
    	// Any other action returns here, so nothing is saved and nothing is forwarded.
    	if( !intent.getAction().equals(REFERRER_INTENT_ACTION) )
    	{
    		Tracer.notice(TAG, "Invalid Google Install Referrer");
    		return;
    	}

    	String referrer = null;
    	String encodedReferrer = null;
    	Bundle extras = intent.getExtras();
    	
    	if (null != extras)
    	{
    		referrer = extras.getString(REFERRER_SIGNITURE);
    	}
    	
    	// A missing extras bundle and a missing referrer key both end as the literal "unknown", so
    	// the value sent or saved is never null.
    	if (null!=referrer)
    	{
    		encodedReferrer = referrer;
    	}
    	else encodedReferrer = "unknown";
    	
    	// SDK가 이미 초기화 된 상태인 경우 바로 referrer를 보내고,
    	// SDK가 초기화 되기 전에 먼저 referrer가 발송된 경우 임시 저장해 놓고
    	// 추후 initialize 할 때 referrer를 보낸다
    	if( Analytics.readyForTrace() )
    	{
        	// A nonzero result falls back to saveReferer, just like the not-ready case.
        	if( Analytics.traceInstallationReferrer(encodedReferrer) == 0 )
        	{
        		Tracer.debug(TAG,"Send Referrer data onReceive "+encodedReferrer);
        	}
        	else
        	{
        		saveReferer(context, encodedReferrer);
        	}	
    	}
    	else
    	{
    		saveReferer(context, encodedReferrer);
    	}
    	
    	//forward : meta-data에 등록된 다른 receiver도 referrer를 받을 수 있도록 한다.    	
     	ActivityInfo ai = null;
    	
    	try {
			// Looks up this receiver's own manifest entry by its fully qualified name. If the
			// lookup throws, ai stays null and forwarding is skipped.
			ai = context.getPackageManager().getReceiverInfo(new ComponentName(context,"com.pridalio.android.analytics.InstallReferrerReceiver"), PackageManager.GET_META_DATA);
		} catch (Exception e) {
		}
    	
    	if( ai != null )
    	{
    		Tracer.debug(TAG, "Referer forward start ... ");
    		
    		Bundle b = ai.metaData;
    		if( b != null )
    		{
    			Set<String> klist = b.keySet();
    			if( klist != null )
    			{
    				for(String k : klist)
    				{
    					// Each meta-data value is treated as a class name and created with its
    					// no-argument constructor. If the result is a BroadcastReceiver, it
    					// receives the same context and intent; any other object is created and
    					// then ignored.
    					String cls = b.getString(k);
    					try
    					{
	    		    		Object o = Class.forName(cls).newInstance();
	    		    		
	        				if(o instanceof BroadcastReceiver)
	        				{
	        					((BroadcastReceiver) o).onReceive(context,intent);
	            				Tracer.debug(TAG, "forward referrer to "+cls);	        				
	        				}
    					}
    					catch(Exception e)
    					{
    		        		// A failure for one entry is logged, and the loop continues with the
    		        		// next key.
    		        		Tracer.error(TAG,"Referer forward "+e.getMessage());
    					}
    				}
    			}
    		}
    		
    		Tracer.debug(TAG, "Referer forward end ... ");
    	}
    }
}
