package com.pridalio.android.logger.api;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of sending log
 *
 * {
 *     "header" : {
 *         "isSuccessful" : true,
 *         "resultCode" : 1000000000,
 *         "resultMessage" : "Success"
 *     },
 *     "body" : {
 *         "data" : {
 *             "resultList" : [
 *                 {
 *                     "isSuccessful" : true,
 *                     "resultCode" : 1000000000,
 *                     "resultMessage" : "Success"
 *                 },
 *                 ...
 *             ]
 *     }
 * }
 */
public final class SendLogResult {
    private static final String IS_SUCCESSFUL_KEY = "isSuccessful";
    private static final String RESULT_CODE_KEY = "resultCode";
    private static final String RESULT_MESSAGE_KEY = "resultMessage";
    private static final String HEADER_KEY = "header";
    private static final String BODY_KEY = "body";
    private static final String DATA_KEY = "data";
    private static final String RESULT_LIST_KEY = "resultList";

    private final JSONObject mJsonObject;
    private Header mHeader;
    private ResultItemList mResultItemList;

    /**
     * Parses when constructed, so malformed JSON fails here. The header and the result list are
     * read lazily later.
     */
    public SendLogResult(@NonNull final String jsonString) throws JSONException {
        mJsonObject = new JSONObject(jsonString);
    }

    /**
     * Checks whether or not request is successful
     *
     * @return `true` if request is successful. otherwise `false`
     * @throws JSONException
     */
    public boolean isSuccessful() throws JSONException {
        // Reflects only the header's flag. Each log's outcome is in getResultItemList().
        return getHeader().isSuccessful();
    }

    /**
     * Gets result code
     *
     * @return result code
     * @throws JSONException
     */
    public int getCode() throws JSONException {
        return getHeader().getResultCode();
    }

    /**
     * Gets result message
     *
     * @return result message
     * @throws JSONException
     */
    public String getMessage() throws JSONException {
        return getHeader().getResultMessage();
    }

    /**
     * Cached on first use. If the "header" lookup throws, nothing is cached and later calls throw
     * again.
     */
    @NonNull
    private Header getHeader() throws JSONException {
        if (mHeader == null) {
            mHeader = new Header(mJsonObject.getJSONObject(HEADER_KEY));
        }
        return mHeader;
    }

    /**
     * Get result item list
     *
     * {
     *     "body" : {
     *         "data" : {
     *             "resultList" : [
     *                 {
     *                     "isSuccessful" : true,
     *                     "resultCode" : 1000000000,
     *                     "resultMessage" : "Success"
     *                 },
     *                 ...
     *             ]
     *     }
     * }
     *
     * @return List<ResultItem>
     * @throws JSONException
     */
    @NonNull
    public List<ResultItem> getResultItemList() throws JSONException {
        // "body", "data" and "resultList" must all be present, otherwise a JSONException is thrown
        // and nothing is cached.
        if (mResultItemList == null) {
            final JSONObject bodyObject = mJsonObject.getJSONObject(BODY_KEY);
            final JSONObject dataObject = bodyObject.getJSONObject(DATA_KEY);
            mResultItemList = new ResultItemList(dataObject.getJSONArray(RESULT_LIST_KEY));
        }
        // Later calls return the same list instance, so changes made by a caller are seen by
        // everyone.
        return mResultItemList.getList();
    }

    /**
     * ResultItem
     *
     * {
     *     "isSuccessful" : true,
     *     "resultCode" : 1000000000,
     *     "resultMessage" : "Success"
     * }
     */
    public static final class ResultItem {
        /**
         * Fields are read from the JSON on every call. A missing or mistyped key throws a
         * JSONException.
         */
        private final JSONObject mJsonObject;

        private ResultItem(@NonNull final JSONObject jsonObject) {
            mJsonObject = jsonObject;
        }

        /**
         * Checks whether or not send log request is successful
         *
         * @return `true` if send log request is successful, otherwise false
         * @throws JSONException
         */
        public boolean isSuccessful() throws JSONException {
            return mJsonObject.getBoolean(IS_SUCCESSFUL_KEY);
        }

        /**
         * Gets result code
         *
         * @return result code
         * @throws JSONException
         */
        public int getCode() throws JSONException {
            return mJsonObject.getInt(RESULT_CODE_KEY);
        }

        /**
         * Gets result message
         *
         * @return result message
         * @throws JSONException
         */
        public String getMessage() throws JSONException {
            return mJsonObject.getString(RESULT_MESSAGE_KEY);
        }
    }

    @Override
    public String toString() {
        return mJsonObject.toString();
    }

    public String toPrettyString() {
        try {
            // Indents by 2 spaces. If formatting fails, returns the stack trace text instead of
            // throwing.
            return mJsonObject.toString(2);
        } catch (JSONException e) {
            return Log.getStackTraceString(e);
        }
    }

    /**
     * Wraps the "header" object. Each getter reads its key on every call.
     */
    private static final class Header {

        /**
         * {
         *     "isSuccessful" : true,
         *     "resultCode" : 1000000000,
         *     "resultMessage" : "Success"
         * }
         */
        private final JSONObject mJsonObject;

        private Header(@NonNull final JSONObject jsonObject) {
            mJsonObject = jsonObject;
        }

        /**
         * Checks whether or not send log request is successful
         *
         * @return `true` if send log request is successful, otherwise false
         * @throws JSONException
         */
        private boolean isSuccessful() throws JSONException {
            return mJsonObject.getBoolean(IS_SUCCESSFUL_KEY);
        }

        /**
         * Gets result code
         *
         * @return result code
         * @throws JSONException
         */
        private int getResultCode() throws JSONException {
            return mJsonObject.getInt(RESULT_CODE_KEY);
        }

        /**
         * Gets result message
         *
         * @return result message
         * @throws JSONException
         */
        private String getResultMessage() throws JSONException {
            return mJsonObject.getString(RESULT_MESSAGE_KEY);
        }
    }

    /**
     * ResultItem list
     *
     * [
     *     {
     *         "isSuccessful" : true,
     *         "resultCode" : 1000000000,
     *         "resultMessage" : "Success"
     *     },
     *     ...
     * ]
     */
    private static final class ResultItemList {
        private final JSONArray mJsonArray;
        private List<ResultItem> mResultItems;

        private ResultItemList(@NonNull final JSONArray jsonArray) {
            mJsonArray = jsonArray;
        }

        @NonNull
        private List<ResultItem> getList() throws JSONException {
            // Built once. If an element is not an object, the exception leaves a partial list
            // cached, and later calls return that partial list.
            if (mResultItems == null) {
                mResultItems = new ArrayList<>();

                for (int i = 0; i < mJsonArray.length(); i++) {
                    mResultItems.add(new ResultItem(mJsonArray.getJSONObject(i)));
                }
            }
            return mResultItems;
        }

        /**
         * An index outside 0 to size-1 throws IndexOutOfBoundsException.
         */
        private ResultItem get(final int index) throws JSONException {
            return getList().get(index);
        }
    }
}
