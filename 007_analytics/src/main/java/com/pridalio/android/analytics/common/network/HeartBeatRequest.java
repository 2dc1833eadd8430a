/*
 * Sends a heartbeat record as a POST of raw JSON and returns the response text, reusing the
 * parent's fields, TLS setup and hostname verifier. Unlike the parent, it installs the TLS socket
 * factory only for HTTPS URLs and logs the exchange before reading the reply. A non-200 status
 * puts the code and message into the thrown exception. It never calls SqlRequestQueue, so a
 * successful heartbeat deletes no queued record.
 */
package com.pridalio.android.analytics.common.network;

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

import javax.net.ssl.HttpsURLConnection;

public class HeartBeatRequest extends AFlatHttpsRequest{

    private static final String TAG = "HeartBeatRequest";

    
    public HeartBeatRequest(RequestData requestData, String url) {
        // Passing false makes request() write the JSON as it is, without URL encoding.
        super(requestData, url, false);
    }

    /**
     * Takes the same steps as the parent's close(): disconnect if connected, then clear the
     * connection and URL.
     */
    @Override public void close() {
        if( null != mConnection ) {
            mConnection.disconnect();
        }
        
        mConnection = null;
        mUrl = null;
    }


    @Override
    public String request() throws Exception{
        
        StringBuilder responseStringBuilder = new StringBuilder();
        
        try {
            
            URL targetUrl = new URL( mUrl );
            if (targetUrl.getProtocol().equals("https")) {
                // Called only on the HTTPS branch; the parent calls it for every URL.
                trustAllHosts();

                mHttpsUrlConnection = (HttpsURLConnection)targetUrl.openConnection();
                mHttpsUrlConnection.setHostnameVerifier(hostnameVerifier);
                mConnection = mHttpsUrlConnection;
            } else {
                mConnection = (HttpURLConnection)targetUrl.openConnection();
            }
            
            // add request header            
            mConnection.setConnectTimeout(10000);
            mConnection.setReadTimeout(10000);
            mConnection.setRequestMethod("POST");
            mConnection.setRequestProperty("Content-Type", "application/json");
            mConnection.setRequestProperty("Accept", "application/json");
            mConnection.setDoInput(true);
            mConnection.setDoOutput(true);
            
            // connect
            mConnection.connect();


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


            Tracer.debug(TAG, String.format("heartbeat client request (%d)\n",mRequestData.getId()) + JsonUtils.getPrettyJson( mRequestData.getJsonData()) );      
            // The first getResponseCode() call waits for the server's reply, so this line is
            // logged only after the answer arrives. Later checks reuse the cached code.
            Tracer.debug(TAG, String.format("heartbeat server response (%d) - %d %s %s", mRequestData.getId(), mConnection.getResponseCode(), mConnection.getResponseMessage(), mUrl) );

            
            // read response
            if ( 200 == mConnection.getResponseCode() ) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
                
                String stringLine;
                while ( null != ( stringLine = bufferedReader.readLine() ) ) {
                    responseStringBuilder.append( stringLine + '\n' );
                }
                bufferedReader.close();
                               
            } else {
                // The message carries the status, e.g. "HeartbeatRequestException 503 Service
                // Unavailable". The catch below logs it and rethrows it.
                throw new Exception("HeartbeatRequestException " + mConnection.getResponseCode() + " " + mConnection.getResponseMessage());
            }
                        
        } catch (Exception e) {
           Tracer.error(TAG, e.getMessage());
           throw e;
        } finally {
            // Disconnects whatever the outcome, as the parent does.
            if( mConnection != null ){
                mConnection.disconnect();
            }
        }
        
        return responseStringBuilder.toString();
    }
}
