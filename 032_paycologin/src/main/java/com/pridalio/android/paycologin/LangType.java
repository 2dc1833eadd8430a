package com.pridalio.android.paycologin;

/**
 * Language of the login pages and the SDK's messages.
 * getCode() is the Locale language used for the string resources; getServerCode() is the
 * userLocale value that the PAYCO pages take.
 */
public enum LangType {
    KOREAN("ko", "ko_KR"),
    ENGLISH("en", "en_US");

    private final String code;
    private final String serverCode;

    LangType(String code, String serverCode) {
        this.code = code;
        this.serverCode = serverCode;
    }

    public String getCode() {
        return code;
    }

    public String getServerCode() {
        return serverCode;
    }

    /**
     * Finds the type by language code ("en", "en-US", "en_US"); an unknown or empty code gives KOREAN.
     */
    public static LangType getLangType(String languageCode) {
        if (languageCode != null) {
            String language = languageCode.trim().split("[-_]")[0];
            for (LangType type : values()) {
                if (type.code.equalsIgnoreCase(language)) {
                    return type;
                }
            }
        }
        return KOREAN;
    }
}
