package com.pridalio.android.pushsdk.richmessage;

/**
 * {@link NotificationAction}에서 다른 컴포넌트에 전달하기 위한 키
 *
 */
public enum ActionParameterKey {
    REPLY_INPUT_ID,
    /**
     * The constant names are used as intent extra keys, so renaming one breaks reading values from
     * pending intents that were already issued.
     */
    URL
}
