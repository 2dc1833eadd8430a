/*
 * Base for audit log records. The constructor fills one JSON payload with project, log, OS,
 * carrier, locale, device and app fields, and subclasses add their own keys through putValue.
 * Subclasses supply success and failure texts, and applyFailure turns the failure text into the
 * body. setLogLevel and setErrorMessage add the rest before AuditLogSender posts the payload.
 * Every write passes through putJsonValue, so null values never create a key and JSON errors are
 * only logged.
 */
package com.pridalio.android.pushsdk.internal.audit;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.util.DeviceUtils;

public abstract class AuditRecord {
    private static final String projectName = "YOUR_LOGNCRASH_APPKEY";
    private static final String projectVersion = "1.7.0";

    /**
     * 로그 버전.
     */
    private static final String logVersion = "v2";

    /**
     * 로그 출처.
     */
    private static final String logSource = "push-sdk";

    /**
     * OS 이름.
     */
    private static final String osName = "Android";

    /**
     * JSON 페이로드.
     */
    JSONObject payload;

    /**
     * 감사 로그 초기화 시 사용할 생성자.
     *
     * @param context 컨텍스트
     * @param deviceToken 디바이스 토큰
     * @param appKey 앱 키
     * @param userId 사용자 ID
     * @param logType 로그 타입
     */
    protected AuditRecord(@NonNull Context context, @Nullable String deviceToken,
                          @NonNull String appKey, @Nullable String userId,
                          @NonNull AuditLogType logType) {
        // Must be created first: putJsonValue ignores a null target, so any put before this line
        // would be lost silently.
        payload = new JSONObject();

        // 공통 정보 세팅.
        putValue(AuditLogKeys.projectNameKey, projectName);
        putValue(AuditLogKeys.projectVersionKey, projectVersion);
        putValue(AuditLogKeys.logVersionKey, logVersion);
        putValue(AuditLogKeys.logSourceKey, logSource);

        // 로그 타입 설정.
        putValue(AuditLogKeys.logTypeKey, logType.toString());

        // OS 관련 정보 세팅.
        putValue(AuditLogKeys.osKey, osName);
        putValue(AuditLogKeys.osVersionKey, Build.VERSION.RELEASE);

        // 통신사 정보 설정.
        final TelephonyManager telephonyManager = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the carrier is the empty string, which is still written,
        // unlike a null value.
        final String carrierName = telephonyManager == null ? "" :
                telephonyManager.getNetworkOperatorName();
        putValue(AuditLogKeys.carrierKey, carrierName);
        putValue(AuditLogKeys.countryCodeKey, DeviceUtils.getCountryCode(context));
        putValue(AuditLogKeys.languageCodeKey, Locale.getDefault().getLanguage());

        // 디바이스 모델명 설정.
        putValue(AuditLogKeys.deviceModelKey, Build.MODEL);
        putValue(AuditLogKeys.deviceIdKey, DeviceUtils.getDeviceId(context));

        // 디바이스 토큰 설정.
        if (deviceToken != null) {
            // A null token leaves the deviceToken key out, and the userId key below follows the
            // same rule.
            putValue(AuditLogKeys.deviceTokenKey, deviceToken);
        }

        // 앱 ID, 키 세팅.
        final String appId = context.getPackageName();
        putValue(AuditLogKeys.appIdKey, appId);
        putValue(AuditLogKeys.appKeyKey, appKey);

        // 사용자 id 세팅.
        if (userId != null) {
            putValue(AuditLogKeys.userIdKey, userId);
        }
    }

    /**
     * 실패 상태값 반환.
     *
     * @return 실패 메시지
     */
    @Nullable
    protected abstract String getFailureMessage();

    /**
     * 성공 메시지 반환.
     *
     * @return 성공 메시지
     */
    @NonNull
    protected abstract String getSuccessMessage();

    /**
     * JSONObject.put overwrites the projectName set by the constructor. A null projectKey is
     * skipped, and the old value stays.
     */
    private void setProjectName(final String projectKey) {
        putJsonValue(payload, AuditLogKeys.projectNameKey, null);
        putValue(AuditLogKeys.projectNameKey, projectKey);
    }

    final void setLogLevel(final AuditLogLevel level) {
        putValue(AuditLogKeys.logLevelKey, level.toString());
    }

    private void setSuccessBody(final String successMessage) {
        String logString = String.format("[Success] %s", successMessage);
        putValue(AuditLogKeys.bodyKey, logString);
    }

    private void setFailureBody(final String failMessage) {
        // Prefixes the subclass text, so "Failed to query to push server" becomes "[Fail] Failed
        // to query to push server" under the body key.
        String logString = String.format("[Fail] %s", failMessage);
        putValue(AuditLogKeys.bodyKey, logString);
    }

    public final void setErrorMessage(String errorMessage) {
        putValue(AuditLogKeys.errorMessageKey, errorMessage);
    }

    protected final void putValue(final String key, final String value) {
        putJsonValue(payload, key, value);
    }

    /**
     * Writes the failure body only when the subclass returns a non-null message. Otherwise the
     * body key stays unset or keeps an earlier value.
     */
    final void applyFailure() {
        final String failureMessage = getFailureMessage();
        if (failureMessage != null) {
            setFailureBody(failureMessage);
        }
    }

    private JSONObject getPayload() {
        return payload;
    }

    /**
     * Does nothing when the target, key or value is null, and logs a JSONException rather than
     * rethrowing it. Returns the same object so calls can be chained.
     */
    private static JSONObject putJsonValue(JSONObject targetObject, String key, String value) {
        try {
            if (targetObject != null && key != null && value != null) {
                targetObject.put(key, value);
            }
        } catch (JSONException e) {
            PushLogger.errorWithThrowable("Fail to put elements to JSON", e);
        }

        return targetObject;
    }
}
