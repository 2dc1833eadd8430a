package com.pridalio.android.iap.huawei.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.TextUtil;

/**
 * Maps Huawei response codes to unified result codes and to default messages. The two switches
 * group the codes the same way, so a code added to one needs a matching case in the other.
 */
public class ResultCodeUtil {

    /* HMS connection error. */
    static final int HUAWEI_HMS_CONNECTION_ERROR = -1;

    /* Fatal error during the API action */
    private static final int HUAWEI_API_ACTION_FATAL_ERROR = 1;

    /* WriteToLocalError */
    private static final int HUAWEI_WRITING_LOCAL_STORAGE_FAILED = 6;

    /* Fatal error during the API action to get an icon. */
    private static final int HUAWEI_GET_ICON_FATAL_ERROR = 60001;

    /* For getting information of subscription products. */
    private static final int HUAWEI_UNSUPPORTED_BY_APP = 60004;

    /* The API key of an app is invalid. */
    private static final int HUAWEI_INVALID_API_KEY = 60005;

    /* Failed to write the authority information to the server. */
    private static final int HUAWEI_INVALID_CERTIFICATE = 60056;

    /* User is not in the white&black country. */
    private static final int HUAWEI_IAP_USER_WHITELIST_OR_COUNTRY_FAILED = 907135003;

    /* PayChannelWriteToLocalError */
    private static final int HUAWEI_IAP_PAY_CHANNEL_WRITING_LOCAL_STORAGE_FAILED = 907135006;

    /* Exceptions related to the CSPK model. */
    private static final int HUAWEI_IAP_CSPK_EXCEPTION = 907135007;

    /* IAP service inner error */
    private static final int HUAWEI_IAP_SERVICE_INNER_ERROR = 907135000;

    /* GetObfuscatedAccountFailed */
    private static final int HUAWEI_IAP_GETTING_OBFUSCATED_ACCOUNT_FAILED = 907135001;

    /* GetSignatureFailed */
    private static final int HUAWEI_IAP_GETTING_SIGNATURE_FAILED = 907135002;

    /* Timeout getting the service. */
    private static final int HUAWEI_HMS_GET_SERVICE_TIMEOUT = 907135004;

    /* Err_illegal_params returned when getProductDetails is called */
    private static final int HUAWEI_COMMON_CALLER_INVALID_ARGUMENT = 5;

    /* Unable to connect to Huawei servers or PC IAP application is abnormal. */
    private static final int HUAWEI_COMMON_ERROR_GET_PCIAP_SERVER_EXCEPTION = 907135005;

    /* Err_common_errcode_supportfaile getting product error code */
    private static final int HUAWEI_IAPS_COMMON_ERR_CODE_SUPPORT_FAILE = 60006;

    /**
     * Convert result code of Huawei's interface to result code of unified Toast Iap SDK.
     *
     * @param responseCode the acquired response code
     * @return result code
     */
    public static int toIapResultCode(int responseCode) {
        // A code may appear here as a named constant or as a bare literal. A duplicate value in
        // the same switch would not compile, which catches the same code being mapped twice.
        switch (responseCode) {
            case HUAWEI_HMS_CONNECTION_ERROR:
            case HUAWEI_API_ACTION_FATAL_ERROR:
            case HUAWEI_WRITING_LOCAL_STORAGE_FAILED:
            case HUAWEI_GET_ICON_FATAL_ERROR:
            case HUAWEI_UNSUPPORTED_BY_APP:
            case HUAWEI_INVALID_API_KEY:
            case HUAWEI_INVALID_CERTIFICATE:
            case HUAWEI_IAP_SERVICE_INNER_ERROR:
            case HUAWEI_IAP_GETTING_OBFUSCATED_ACCOUNT_FAILED:
            case HUAWEI_IAP_GETTING_SIGNATURE_FAILED:
            case HUAWEI_IAP_USER_WHITELIST_OR_COUNTRY_FAILED:
            case HUAWEI_IAP_PAY_CHANNEL_WRITING_LOCAL_STORAGE_FAILED:
            case HUAWEI_IAP_CSPK_EXCEPTION:
                // These thirteen codes all share result 6 and the message "Fatal error during the
                // API action."
                return 6;

            case HUAWEI_HMS_GET_SERVICE_TIMEOUT:
                // Timeout is the only code here that maps to a negative result.
                return -3;

            case HUAWEI_COMMON_CALLER_INVALID_ARGUMENT:
                return 5;

            // Success maps to 0, the same value in both code sets.
            case 0:
                return 0;

            case 60000:
                return 1;

            case 60002:
            case 60007:
            case 60054:
                return 3;

            case 60003:
            case HUAWEI_IAPS_COMMON_ERR_CODE_SUPPORT_FAILE:
                return 4;

            case 60050:
            case HUAWEI_COMMON_ERROR_GET_PCIAP_SERVER_EXCEPTION:
                return 2;

            case 60051:
                return 7;

            case 60052:
            case 60053:
                return 8;
            default:
                // Unlisted codes map to 9999, and getResultMessage gives them "Unknown error." A
                // newly added Huawei code falls here until it gets a case.
                return 9999;
        }
    }

    /**
     * Returns the default result message of the response code. The returned message is used, if
     * {@code message} is empty.
     *
     * @param responseCode response code
     * @param message      error message
     * @return result message
     */
    @NonNull
    public static String getResultMessage(int responseCode, @Nullable String message) {
        // A caller-supplied message always wins. Only a null or empty message falls through to the
        // defaults below.
        if (!TextUtil.isEmpty(message)) {
            return message;
        }

        // Each group here must match a group in toIapResultCode. For example, 60052 and 60053 both
        // map to 8 and share the same message.
        switch (responseCode) {
            case HUAWEI_HMS_CONNECTION_ERROR:
            case HUAWEI_API_ACTION_FATAL_ERROR:
            case HUAWEI_WRITING_LOCAL_STORAGE_FAILED:
            case HUAWEI_GET_ICON_FATAL_ERROR:
            case HUAWEI_UNSUPPORTED_BY_APP:
            case HUAWEI_INVALID_API_KEY:
            case HUAWEI_INVALID_CERTIFICATE:
            case HUAWEI_IAP_SERVICE_INNER_ERROR:
            case HUAWEI_IAP_GETTING_OBFUSCATED_ACCOUNT_FAILED:
            case HUAWEI_IAP_GETTING_SIGNATURE_FAILED:
            case HUAWEI_IAP_USER_WHITELIST_OR_COUNTRY_FAILED:
            case HUAWEI_IAP_PAY_CHANNEL_WRITING_LOCAL_STORAGE_FAILED:
            case HUAWEI_IAP_CSPK_EXCEPTION:
                return "Fatal error during the API action.";

            case HUAWEI_HMS_GET_SERVICE_TIMEOUT:
                return "Timeout communicating with service.";

            case HUAWEI_COMMON_CALLER_INVALID_ARGUMENT:
                return "Developer error.";

            case 0:
                return "Success.";

            case 60000:
                return "User canceled.";

            case 60051:
                return "Failure to purchase since product is already owned.";

            case 60052:
            case 60053:
                return "Failure to consume since product is not owned.";

            case 60002:
            case 60007:
            case 60054:
                return "API version is not supported.";

            case 60003:
            case HUAWEI_IAPS_COMMON_ERR_CODE_SUPPORT_FAILE:
                return "Requested product is unavailable.";

            case 60050:
            case HUAWEI_COMMON_ERROR_GET_PCIAP_SERVER_EXCEPTION:
                return "Service is unavailable.";

            default:
                return "Unknown error.";
        }
    }

}
