package com.pridalio.android.pushsdk.internal;

import com.pridalio.android.pushsdk.annotations.PushResultCode;

/**
 * Abstract class of push result.
 */
public abstract class PushResult {
    private static final ResultMessageConverter MESSAGE_CONVERTER = new ResultMessageConverter();

    @PushResultCode
    private int code;
    private String message;

    /**
     * Constructor.
     * @param code result code. see {@link PushResultCode}.
     */
    protected PushResult(@PushResultCode int code) {
        // The message is fixed at construction from the code. Codes outside 0 to 7 still
        // construct, for example 9 gives "Unknown error code : 9".
        this.code = code;
        String description;
        // These texts match ResultMessageConverter.describeCode, so keep both in step when a code
        // is added or reworded.
        switch (code) {
            case 0:
                description = "Success";
                break;
            case 1:
                description = "Fail because of system failure";
                break;
            case 2:
                description = "Fail because of network failure";
                break;
            case 3:
                description = "Fail to request to server";
                break;
            case 4:
                description = "Already progressing";
                break;
            case 5:
                description = "Fail because of invalid parameters";
                break;
            case 6:
                description = "Fail because of permission";
                break;
            case 7:
                description = "Fail because of parsing json";
                break;
            default:
                description = "Unknown error code : " + code;
                break;
        }
        this.message = description;
    }

    /**
     * checks result is success or not.
     * @return true if success, false if not.
     */
    public boolean isSuccessful() {
        // Only code 0 counts as success. Every other value, including unknown ones, is a failure.
        return (code == 0);
    }

    /**
     * gets result code.
     * @return result code. see {@link PushResultCode}.
     */
    @PushResultCode
    public int getCode() {
        return code;
    }

    /**
     * gets result message.
     * @return message
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
