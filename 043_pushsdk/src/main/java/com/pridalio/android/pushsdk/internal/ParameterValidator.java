package com.pridalio.android.pushsdk.internal;

import android.text.TextUtils;

import java.util.Map;

/**
 * Validation utility for PushParams.
 */
public final class ParameterValidator {

    private ParameterValidator() {
    }

    /**
     * Check whether the push parameters are available or not.
     * @param appKey appKey
     * @param userId userId
     * @param options options
     * @return valid or not
     */
    private static boolean checkParams(String appKey, String userId, Map<String, Object> options) {
        return validateParams(appKey, userId, options);
    }

    /**
     * Check whether the push parameters are available or not.
     * @param appKey appKey
     * @param userId userId
     * @param options options
     * @return valid or not
     */
    private static boolean verifyParams(String appKey, String userId, Map<String, Object> options) {
        return validateParams(appKey, userId, options);
    }

    /**
     * Check whether the push parameters are available or not.
     * @param appKey appKey
     * @param userId userId
     * @param options options
     * @return valid or not
     */
    public static boolean validateParams(String appKey, String userId, Map<String, Object> options) {
        // Checks run in order and stop at the first failure, so only one invalid parameter is
        // logged per call. Empty strings count as missing.
        if (TextUtils.isEmpty(appKey)) {
            // Occurs in case of invalid appKey
            logInvalidParameter("appKey");
            return false;
        } else if (TextUtils.isEmpty(userId)) {
            // Occurs in case of invalid userId
            logInvalidParameter("userId");
            return false;
        } else if (options == null) {
            // Occurs in case of invalid options
            PushLogger.error("options is null!");
            return false;
        } else if (!options.containsKey("activity") || options.get("activity") == null) {
            // Occurs in case of invalid activity object
            logInvalidParameter("activity");
            return false;
        } else {
            String pushType;
            if (options.containsKey("pushType")) {
                pushType = (String)options.get("pushType");
            } else {
                // A missing pushType defaults to GCM, which then requires senderId.
                pushType = "GCM";
            }

            // Check push type
            if (pushType.equals("TENCENT")) {
                // For TENCENT only the presence of the keys is checked. Null or empty values pass.
                if (!options.containsKey("accessKey")) {
                    // Occurs in case of invalid push access key
                    logInvalidParameter("accessKey");
                    return false;
                } else if (!options.containsKey("accessId")) {
                    // Occurs in case of invalid push access id
                    logInvalidParameter("accessId");
                    return false;
                }
            } else if (pushType.equals("GCM") || pushType.equals("GCM")) {
                // senderId must be present and non-empty.
                if (!options.containsKey("senderId")
                        || TextUtils.isEmpty((String)options.get("senderId"))) {
                    // Occurs in case of invalid senderId object
                    logInvalidParameter("senderId");
                    return false;
                }
            } else if (!pushType.equals("ADM")) {
                // Any type other than TENCENT, GCM or ADM is rejected. ADM needs no extra options.
                PushLogger.error(pushType + " is not supported the push type!");
                return false;
            }
        }

        // Reached only when every check above passed.
        return true;
    }

    private static void logInvalidParameter(String param) {
        // String.valueOf prints a null name as "null".
        PushLogger.error("register,invalid,parameter=" + String.valueOf(param));
    }
}
