/*
 * Sends one record's JSON to a URL as a POST and returns the response body as text. request()
 * opens an HTTP or HTTPS connection and writes the body. On status 200 it reads every line and
 * deletes the record from SqlRequestQueue. Any other status, or any failure, is logged and
 * rethrown, and the connection is disconnected in every case. A constructor flag chooses whether
 * the JSON is URL-encoded first, and the static trustAllHosts() and hostnameVerifier are reused by
 * HeartBeatRequest.
 */
package com.pridalio.android.analytics.common.network;

import android.annotation.SuppressLint;

import com.pridalio.android.analytics.common.SqlRequestQueue;
import com.pridalio.android.analytics.common.interfaces.IRequest;
import com.pridalio.android.analytics.common.utils.JsonUtils;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.model.RequestData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

@SuppressLint("TrulyRandom") public class AFlatHttpsRequest implements IRequest{
    private static final String TAG = "AFlatHttpsRequest";
    
    RequestData mRequestData;
    String mUrl;
    /**
     * Set to true by the two-argument constructor; the three-argument form lets a subclass choose
     * to send raw JSON.
     */
    boolean mUseUrlEncoding;

    HttpsURLConnection mHttpsUrlConnection;
    HttpURLConnection mConnection;

    public AFlatHttpsRequest(RequestData requestData, String url ){
        mRequestData = requestData;
        mUrl = url;
        mUseUrlEncoding = true;
    }
    
 
    /**
     * 
     * @param requestData
     * @param url
     * @param useUrlEncoding true : url encoding | false : no encoding
     */
    public AFlatHttpsRequest(RequestData requestData, String url, boolean useUrlEncoding ){
        mRequestData = requestData;
        mUrl = url;
        mUseUrlEncoding = useUrlEncoding;
    }


    @Override
    public String request() throws Exception{
        
        StringBuilder responseStringBuilder = new StringBuilder();
        
        try {
            
            URL targetUrl = new URL( mUrl );
            // Runs for both schemes and replaces the process-wide default socket factory used by
            // every later HttpsURLConnection.
            trustAllHosts();
            if (targetUrl.getProtocol().equals("https")) {
                mHttpsUrlConnection = (HttpsURLConnection)targetUrl.openConnection();
                // Only the HTTPS branch sets the verifier. mConnection then points to the same
                // object, so the code below treats both schemes alike.
                mHttpsUrlConnection.setHostnameVerifier(hostnameVerifier);
                mConnection = mHttpsUrlConnection;
            } else {
                mConnection = (HttpURLConnection)targetUrl.openConnection();
            }
            
            // add request header            
            mConnection.setConnectTimeout(10000);
            // Connect and read limits are both a fixed 10000 ms, independent of any httpTimeout
            // setting.
            mConnection.setReadTimeout(10000);
            mConnection.setRequestMethod("POST");
            mConnection.setRequestProperty("Content-Type", "application/json");
            mConnection.setRequestProperty("Accept", "application/json");
            mConnection.setDoInput(true);
            mConnection.setDoOutput(true);
            
            // connect
            mConnection.connect();


            // The output stream must be requested after setDoOutput(true). The body is written and
            // closed before getResponseCode(), which is where the reply is awaited.
            OutputStream outputStream = mConnection.getOutputStream();

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            
            if( mUseUrlEncoding ){
                bufferedWriter.write( StringUtil.urlEncode(mRequestData.getJsonData()) );
            } else {
                bufferedWriter.write( mRequestData.getJsonData() );
            }
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();
                        
            // read response
            if ( 200 == mConnection.getResponseCode() ) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
                
                String stringLine;
                while ( null != ( stringLine = bufferedReader.readLine() ) ) {
                    // A '\n' is appended after each line, so lines "a" and "b" produce "a\nb\n",
                    // including a trailing newline.
                    responseStringBuilder.append( stringLine + '\n' );
                }
                bufferedReader.close();
                
                if( null!=mRequestData ){
                    // The record leaves the local queue only after a 200 reply; any exception
                    // thrown earlier skips this step.
                    SqlRequestQueue.getInstance().deleteRequest( mRequestData );
                }
            }

            Tracer.debug(TAG, String.format("client request (%d)\n",mRequestData.getId()) + JsonUtils.getPrettyJson( mRequestData.getJsonData()) );
            Tracer.debug(TAG, String.format("server response (%d) : ", mRequestData.getId()) + mConnection.getResponseCode() + " " + mConnection.getResponseMessage() + "  " + mUrl + "\n");
            
            // getResponseCode() returns the cached code, so the request is not sent again. A
            // non-200 status throws an Exception that has no message.
            if ( 200 != mConnection.getResponseCode() ) {
                throw new Exception();
            }
            
        } catch (Exception e) {
           Tracer.error(TAG, e.getMessage());
           throw e;
        } finally {
            // Runs on both success and failure, so the connection is released even while the
            // exception propagates.
            if( mConnection != null ){
                mConnection.disconnect();
            }
        }
        
        return responseStringBuilder.toString();
    }

    @Override
    public void close(){
        
        // Clearing mUrl leaves this instance with no target for a later request().
        if( null != mConnection ) {
            mConnection.disconnect();
        }
        
        mConnection = null;
        mUrl = null;
    }  

    // installs a TLS socket factory backed by the platform's default trust store
    @SuppressLint("TrulyRandom") protected static void trustAllHosts() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Passing null key and trust managers makes the context use the defaults, so
            // certificates are checked against the platform trust store.
            sc.init(null, null, new SecureRandom());
            
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
        catch(Exception e){
            Tracer.error(TAG, e.getMessage());
        }
    }

    /**
     * Every check is passed to the default verifier, so host names are verified exactly as they
     * would be without this object.
     */
    static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
}
