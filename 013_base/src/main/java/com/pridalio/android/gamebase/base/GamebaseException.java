/*
 * An unchecked exception that carries a domain string and an integer code besides its message, and
 * can wrap a cause. The detail getters look through the cause: domain and code are read only from
 * a GamebaseException cause, and the message from any cause. toJson nests the outer and detail
 * values, and toString returns that compact JSON. Logging or string concatenation therefore shows
 * JSON rather than the class name.
 */
package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;
import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gamebase Exception에 대한 형식을 제공하는 Class
 */
public class GamebaseException extends RuntimeException {
    static final long serialVersionUID = 1L;

    /**
     * 반환처리 Class Domain
     */
    protected final String mDomain;

    /**
     * 반환처리 에러코드
     */
    protected final int mCode;

    public GamebaseException(String domain, int code, String message) {
        super(message);

        this.mDomain = domain;
        this.mCode = code;
    }

    /**
     * Throwable's cause-only constructor sets the message to the cause's toString(). When the
     * cause is a GamebaseException, that message is the cause's JSON.
     */
    public GamebaseException(String domain, int code, Throwable detailException) {
        super(detailException);

        this.mDomain = domain;
        this.mCode = code;
    }

    /**
     * String.format throws if format and args do not match, so that failure surfaces from the
     * constructor.
     */
    public GamebaseException(String domain, int code, String format, Object... args) {
        this(domain, code, String.format(format, args));
    }

    public GamebaseException(String domain, int code, String message, Throwable detailException) {
        super(message, detailException);

        this.mDomain = domain;
        this.mCode = code;
    }

    /**
     * Return the failed class domain
     *
     * @return domain 클래스 모듈 정보
     */
    public String getDomain() {
        return mDomain;
    }

    /**
     * Return the GamebaseException error code
     *
     * @return code 반한처리 에러코드
     */
    public int getCode() {
        return mCode;
    }

    /**
     * Return the detail error domain
     *
     * @return 내부함수에서 발생한 도메인 정보
     */
    public String getDetailDomain() {
        Throwable cause = getCause();
        if (cause instanceof GamebaseException) {
            return ((GamebaseException) cause).getDomain();
        }

        return null;
    }

    /**
     * Return the detail error code
     *
     * @return detail exception code
     */
    public int getDetailCode() {
        // Returns 0 when there is no cause or the cause is not a GamebaseException. That looks the
        // same as a cause whose own code is 0.
        Throwable cause = getCause();
        if (cause instanceof GamebaseException) {
            return ((GamebaseException) cause).getCode();
        }

        return 0;
    }

    /**
     * Return the detail error message
     *
     * @return detail exception message
     */
    public String getDetailMessage() {
        // Unlike domain and code, the message is taken from a cause of any Throwable type.
        Throwable cause = getCause();
        return cause != null ? cause.getMessage() : null;
    }

    @NonNull
    public JSONObject toJson() {
        // Shape:
        // {"domain":..,"code":..,"message":..,"error":{"domain":..,"code":..,"message":..}}.
        // JSONObject.put with a null value leaves the key out, so a missing cause drops the inner
        // domain and message. The inner object is still written with code 0.
        JSONObject json = new JSONObject();
        try {
            json.put("domain", getDomain());
            json.put("code", getCode());
            json.put("message", getMessage());

            JSONObject error = new JSONObject();
            error.put("domain", getDetailDomain());
            error.put("code", getDetailCode());
            error.put("message", getDetailMessage());
            json.put("error", error);

        } catch (JSONException e) {
            // If a put fails, whatever was added before the failure is still returned.
            Logger.e("ContentValues", Log.getStackTraceString(e));
        }
        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    public String toPrettyJsonString() {
        String jsonStr = null;
        try {
            // Indents by two spaces. Returns null instead of throwing if serialization fails.
            jsonStr = toJson().toString(2);
        } catch (JSONException e) {
            Logger.e("ContentValues", Log.getStackTraceString(e));
        }
        return jsonStr;
    }

    @Override
    public String toString() {
        return toJsonString();
    }

}
