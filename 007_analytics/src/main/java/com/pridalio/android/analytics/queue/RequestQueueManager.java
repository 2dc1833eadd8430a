/*
 * Holds one process-wide RequestQueue named promoQueue, whose URL is read from the
 * promotionReferrerHost setting, and wraps each caller's request in a promotion envelope before
 * queuing it. intialize must be called first to record the Context. getInstance throws
 * NotInitializeException until then and builds the instance lazily on its first call.
 */
package com.pridalio.android.analytics.queue;

import android.content.Context;

import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.TransactionIdCounter;
import com.pridalio.android.analytics.model.RequestData;

import java.util.HashMap;
import java.util.Map;

public class RequestQueueManager {
    
    static RequestQueueManager sRequestQueueManager = null;
    
    static boolean sInitizlized = false;
    static Context sContext = null;
    
    RequestQueue sPromoQueue = null;
    
    public static void intialize(Context context) {
        sContext = context;
        sInitizlized = true;
    }

    private RequestQueueManager() {        
        sPromoQueue = new RequestQueue(sContext, "promoQueue", Settings.getInstance().getObjectForKey("promotionReferrerHost"));
    }

    public static RequestQueueManager getInstance() throws NotInitializeException {

        if (!sInitizlized)
            throw new NotInitializeException();
        
        // Locks on the class so that concurrent first calls create a single manager, and with it a
        // single queue and one pair of threads.
        synchronized (RequestQueueManager.class) {
            if (sRequestQueueManager == null) {
                sRequestQueueManager = new RequestQueueManager();
            }
        }
        return sRequestQueueManager;
    }
    
    public void addRequest(RequestData data) {
        sPromoQueue.addRequest(wrapPromoRequest(data));
    }
    
    /**
     * Builds a map with header.transactionId from the shared counter, sender "sdk", and
     * executionLog holding the caller's JSON. It returns null when data or its JSON is null, and
     * RequestQueue.addRequest then ignores it.
     */
    private RequestData wrapPromoRequest(RequestData data) {
       
        HashMap<String, Object> mapParams = new HashMap<String, Object>();
        
        Map<String, Integer> headerParam = new HashMap<String, Integer>();
        int txId = (int) TransactionIdCounter.getInstance().getTransactionId();
        headerParam.put("transactionId", txId);
        mapParams.put("header", headerParam);
        
        mapParams.put("sender", "sdk");

        if (data != null) {
            String jsonStr = data.getJsonData(); 
            if (jsonStr != null) {
                // The JSON is URL-encoded and stored as a plain string value, so it is not nested
                // as an object in the envelope.
                jsonStr = StringUtil.urlEncode(jsonStr);
                mapParams.put("executionLog", jsonStr );
                return RequestData.createWithMapData(mapParams); 
            }
        }
        
        return null;
    }
    
}
