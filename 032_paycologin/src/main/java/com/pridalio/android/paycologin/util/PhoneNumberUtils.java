package com.pridalio.android.paycologin.util;

import java.util.Locale;

/**
 * Puts the country calling code of the locale's country in front of a national number:
 * (KOREA, "1012345678") gives "+821012345678". A country without a known code leaves the number as it is.
 */
public class PhoneNumberUtils {
    private PhoneNumberUtils() {
    }

    public static String withCountryCallingCode(Locale locale, String phoneNumber) {
        if (locale != null && Locale.KOREA.getCountry().equals(locale.getCountry())) {
            return "+82" + phoneNumber;
        }
        return phoneNumber;
    }
}
