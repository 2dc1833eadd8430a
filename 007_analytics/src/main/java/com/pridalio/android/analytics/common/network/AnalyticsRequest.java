/*
 * Posts a record's URL-encoded JSON with the Apache HttpClient and returns the response body, or
 * null when the status isn't 200. Each call reads the timeout from Settings and builds a new
 * client and POST. Encoding, protocol and I/O failures are mapped to NEAFlatException types. The
 * finally block shuts the connection manager down, and close() aborts a POST that is in flight.
 */
package com.pridalio.android.analytics.common.network;

import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.interfaces.IRequest;
import com.pridalio.android.analytics.common.results.exceptions.NEAFlatException;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.model.RequestData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class AnalyticsRequest implements IRequest{
    private static final String TAG = "AnalyticsRequest";

    HttpClient mHttpClient;
    HttpPost mHttpPost;
    HttpEntity mHttpEntity = null;
    HttpResponse mHttpResponse = null;
    
    RequestData mRequestData;
    String mUrl;
    /**
     * Starts as null and is set only on a 200 reply that has a body; otherwise request() returns
     * whatever it still holds.
     */
    String mResponse = null;
    
    boolean mIsCanceled = false;
    
    public AnalyticsRequest(RequestData reqData, String url) {
        mRequestData = reqData;
        mUrl = url;
    }
    
    @Override
    public void close() {
        mIsCanceled = true;
        if (null != mHttpPost) {
            // Aborting the shared HttpPost lets close() cut short an execute() that is still in
            // progress.
            mHttpPost.abort();
        }
        mRequestData = null;
        mUrl = null;
    }

    @Override
    public String request() throws NEAFlatException {
        
        InputStream inputStream = null;
        try {
            // The setting holds seconds as text, so "10" becomes 10000 ms. A non-numeric value
            // throws NumberFormatException, which none of the catch blocks below handles.
            int timeOut = Integer.parseInt( Settings.getInstance().getObjectForKey("httpTimeout")) * 1000;

            mHttpClient = new DefaultHttpClient();
            // The connect timeout and the socket read timeout are both set here.
            HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), timeOut);
            HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), timeOut);
            
            mHttpPost = new HttpPost(mUrl);
 
            String json = mRequestData.getJsonData();
            // URLEncoder.encode turns {"a":1} into %7B%22a%22%3A1%7D. The result is pure ASCII, so
            // the entity's default charset leaves it unchanged.
            StringEntity se = new StringEntity( URLEncoder.encode(json, "UTF-8") );
            
            mHttpPost.setEntity(se);
            mHttpPost.setHeader("Accept", "application/json");
            mHttpPost.setHeader("Content-type", "application/json");
            
            mHttpResponse = mHttpClient.execute(mHttpPost);      
            
            if(null != mHttpResponse){
                int statusCode = mHttpResponse.getStatusLine().getStatusCode();
    
                // Only status 200 reads the body; every other code falls through and leaves
                // mResponse as it was.
                switch (statusCode) {
                    case 200:
                        inputStream = mHttpResponse.getEntity().getContent();
                        if(null != inputStream) { //Receive a response from server
                            mResponse = convertInputStreamToString(inputStream);
                        }
                        break;
                }    
            }
            
        } catch (UnsupportedEncodingException uee) {
            // These two catches must come before the IOException catch, because both exception
            // types extend IOException.
            Tracer.error(TAG, "==UnsupportedEncodingException: " + uee.getMessage() );
            throw new NEAFlatException(NEAFlatException.NEExceptionType.UNSUPPORTEDENCODING_EXCEPTION);
            
        } catch (ClientProtocolException cpe) {
            Tracer.error(TAG, "==ClientProtocolException: " + cpe.getMessage() );
            throw new NEAFlatException(NEAFlatException.NEExceptionType.CLIENT_PROTOCOL_EXCEPTION);
            
        } catch (IOException ioe) {
            Tracer.error(TAG, "==IOException: " + ioe.getMessage() );
            // Every remaining IOException, whether or not it is a timeout, is reported as
            // SOCKET_TIME_OUT_EXCEPTION.
            throw new NEAFlatException(NEAFlatException.NEExceptionType.SOCKET_TIME_OUT_EXCEPTION);
            
        } finally {            
            // Shutting down releases the client's connections; the next call builds a new client.
            mHttpClient.getConnectionManager().shutdown();
        }
        
        return mResponse;
    }
    

    public static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // Lines are joined with no separator, so "a\nb" becomes "ab". AFlatHttpsRequest, by
        // contrast, keeps the newlines.
        while((line = bufferedReader.readLine()) != null)
            result += line;

        // The stream passed in is closed here, so callers must not read from it afterwards.
        inputStream.close();
        return result;
    }
}
