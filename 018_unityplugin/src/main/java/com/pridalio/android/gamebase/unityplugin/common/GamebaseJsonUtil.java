package com.pridalio.android.gamebase.unityplugin.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.base.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for processing gamebase json data
 */
public class GamebaseJsonUtil {
    /*****************************
     * Internal Parameter
     ****************************/
    private static String domain = GamebasePluginUtil.makeDomain(GamebaseJsonUtil.class.getSimpleName());
    private static String prefix = GamebasePluginUtil.makePrefix(GamebaseJsonUtil.class.getSimpleName());

    /**
     * Default Json Return string
     */
    public static final String DEFAULT_JSON_RETURN = "";

    /**
     * Make JSON string object with indentation
     * @param src a class object to convert JSON string
     * @return A JSON string for input class object converted by Pretty JSON format
     */
    public static String toPrettyJsonString(Object src) {
        // A new Gson is built on every call. Passing null yields the text "null".
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(src);
    }

    /**
     * Make JSON string with indentation
     * @param src a JSON string to convert JSON string
     * @return A JSON string for input JSON string converted by Pretty JSON format
     */
    public static String toPrettyJsonString(String src) {
        // Invalid JSON is logged at debug level and returns null, not DEFAULT_JSON_RETURN.
        JSONObject jsonObj = null;

        try {
            jsonObj = new JSONObject(src);
        } catch (JSONException e) {
            Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(GamebaseJsonUtil.prefix, String.format("toPrettyJsonString JSONException : %s", e.getMessage())));
        }

        if (jsonObj == null) {
            return null;
        }

        // The source text is parsed into a Gson JsonElement, so the Object overload re-indents
        // the source JSON itself.
        return toPrettyJsonString(new JsonParser().parse(src));
    }

}
