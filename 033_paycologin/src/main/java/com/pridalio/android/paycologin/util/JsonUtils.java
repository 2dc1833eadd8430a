/*
 * Converts between JSON and Java values. It turns a default Provision into a Gson tree, reads
 * strings from org.json objects with missing or JSON-null values mapped to empty or null, flattens
 * a JSON object string into a Hashtable, and recursively turns a JSONObject into nested Maps and
 * Lists.
 */
package com.pridalio.android.paycologin.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.model.user.Provision;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {
    private static final String TAG = JsonUtils.class.getSimpleName();

    /**
     * 기본 Provision 객체를 JsonObject로 변환하기
     *
     * @return the provision by json
     */
    public static JsonObject getProvisionByJson() {
        Gson gson = new Gson();
        Provision prov = new Provision();
        JsonElement jsElemdata = gson.toJsonTree(prov, new TypeToken<Provision>(){}.getType());
        if(!jsElemdata.isJsonObject()) return null;
        return jsElemdata.getAsJsonObject();
    }

    public static String getJsonString(JSONObject jsonObj, String key) {
        // optString returns "" for a missing key and the text "null" for a JSON null, so both
        // cases, and a real "null" string in any case, come back as "".
        String returnValue = jsonObj.optString(key);
        if ((returnValue == null) || "null".equalsIgnoreCase(returnValue)) {
            return "";
        } else {
            return returnValue;
        }
    }

    /**
     * JSON형태의 스트링을 Hashtable로 변환 <br>
     * ({"key":"value","key2":"value2"}->Hashtable)
     *
     * @param jsonStr
     *            the json string
     * @return the hashtable
     */
    public static Hashtable<String, String> makeHashtableByJsonStr(String jsonStr) {
        Hashtable<String, String> infos = new Hashtable<String, String>();
        try {
            if(StringUtils.isBlank(jsonStr)) return infos;
            // The cast throws if the top-level value is not an object, such as an array, and the
            // catch then returns the empty table.
            JSONObject json = (JSONObject)new JSONTokener(jsonStr).nextValue();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String keyStr = keys.next();
                String value = json.getString(keyStr);
                infos.put(keyStr, value);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return infos;
    }

    /**
     * JSONObject를 Map으로 변환 (객체는 Map, 배열은 List, JSON null은 null)
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(jsonObject.opt(key)));
        }
        return map;
    }

    /**
     * Recurses through objects and arrays; for example {"a":[1,{"b":null}]} becomes {a=[1,
     * {b=null}]}.
     */
    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL is a sentinel, so it is compared by identity and turned into Java null;
        // strings, numbers and booleans pass through as they are.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * 키가 없거나 값이 JSON null이면 null
     */
    public static String optString(JSONObject jsonObject, String key) {
        // isNull is true both for a missing key and for JSON null, whereas getJsonString returns
        // "" in those cases.
        return jsonObject.isNull(key) ? null : jsonObject.optString(key);
    }

}
