package com.pridalio.android.analytics.model;

import com.pridalio.android.analytics.common.utils.JsonUtils;
import com.pridalio.android.analytics.common.utils.Tracer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request Batch 데이터를 저장하는 Model
 */
public class RequestData {
    /** ******** Constant Members ********* */
    static final String TAG = "RequestData";

    /** ******** Members ********* */
    /** Request Batch 데이터 */
    String mJsonData;

    /** Request Batch 데이터를 DB에 저장 시 발급되는 ID */
    int mId;

    /**
     * Request Batch 데이터에서 사용하는 ID 값을 설정한다.
     * 
     * @param id
     *            Request Batch ID
     */
    public void setId(int id) {
        mId = id;
    }

    /**
     * Request Batch 데이터에서 사용하는 ID 값을 반환한다.
     * 
     * @return Request Batch ID
     */
    public int getId() {
        return mId;
    }

    /**
     * Request Batch 데이터 반환한다.
     * 
     * @return {@link String} 타입의 Request Batch 데이터.
     */
    public String getJsonData() {
        return mJsonData;
    }

    /**
     * Request Batch에 담기는 did 값 업데이트
     * 
     * @param deviceId
     *            did 값
     */
    public void updateDeviceId(String deviceId) {
        // A stored value that is not valid JSON throws JSONException, which is caught, so
        // mJsonData stays unchanged. put() replaces any existing "did" key.
        String json = getJsonData();
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("did", deviceId);
            setJsonData(jsonObject.toString());
        } catch (JSONException e) {
            Tracer.debug(TAG, "updateDeviceId() fail...");
            e.printStackTrace();
        }
    }

    /**
     * Request Batch에 담기는 uid 값 업데이트
     * 
     * @param userId
     *            uid 값
     */
    public void updateUserId(String userId) {
        // Works like updateDeviceId(), but for the "uid" key. Parse failures are only logged, and
        // the stored data is kept as it was.
        String json = getJsonData();
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("uid", userId);
            setJsonData(jsonObject.toString());
        } catch (JSONException e) {
            Tracer.debug(TAG, "updateUserId() fail...");
            e.printStackTrace();
        }
    }

    /**
     * Request Batch 데이터를 설정한다.
     * 
     * @param jsonData
     *            설정할 Request Batch 데이터
     */
    public void setJsonData(String jsonData) {
        if (mJsonData != jsonData) {
            mJsonData = null;
        }

        mJsonData = jsonData;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\njson : \n");
        sb.append(JsonUtils.getPrettyJson(mJsonData));
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Map데이터를 Batch데이터로 반환한다.
     * 
     * @param data
     *            Map 데이터
     * @return Batch 데이터
     */
    public static RequestData createWithMapData(Map<?, ?> data) {
        // The id stays 0 here. It only gets a real value when getFirstLog() reads the row back and
        // calls setId() with seq_id.
        RequestData requestData = new RequestData();
        requestData.setJsonData(JsonUtils.mapToJson(data).toString());
        return requestData;
    }
}
