/*
 * Creates the store-specific IapService for a configuration. The store code is matched without
 * regard to case against the IapStoreCode values, turned into a fully qualified class name, and
 * that class's static newService(IapConfiguration) is called through reflection. A class or method
 * that cannot be found or called is only printed, and then ends in the same
 * IllegalArgumentException as an unknown store code.
 */
package com.pridalio.android.iap;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pridalio.android.util.Reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IapServices {
    private static final String NEW_SERVICE_METHOD = "newService";

    @NonNull
    public static <T extends IapService> T newService(@NonNull IapConfiguration configuration) {
        // Stays null for a code that matches no store, which TextUtils.isEmpty treats as empty, so
        // the reflective step is skipped.
        String className = null;
        String storeCode = configuration.getStoreCode();
        // The constant is the receiver, so a null store code is no crash here; it falls through to
        // the exception with the message "\"null\" is not supported store code.".
        if (IapStoreCode.GOOGLE_PLAY_STORE.equalsIgnoreCase(storeCode)) {
            className = "com.pridalio.android.iap.google.GoogleIapService";
        } else if (IapStoreCode.ONE_STORE.equalsIgnoreCase(storeCode)) {
            className = "com.pridalio.android.iap.onestore.OneStoreIapService";
        } else if (IapStoreCode.GALAXY_STORE.equalsIgnoreCase(storeCode)) {
            className = "com.pridalio.android.iap.galaxy.GalaxyIapService";
        } else if (IapStoreCode.AMAZON_APP_STORE.equalsIgnoreCase(storeCode)) {
            className = "com.pridalio.android.iap.amazon.AmazonIapService";
        } else if (IapStoreCode.HUAWEI_APP_GALLERY.equalsIgnoreCase(storeCode)) {
            className = "com.pridalio.android.iap.huawei.HuaweiIapService";
        }

        if (!TextUtils.isEmpty(className)) {
            try {
                // The lookup asks for a method named newService that takes exactly one
                // IapConfiguration parameter, so a store class must declare that signature.
                Method method = Reflect.getMethod(className, NEW_SERVICE_METHOD, new Class[]{IapConfiguration.class});
                //noinspection unchecked
                return (T) Reflect.invokeStatic(method, new Object[]{configuration});
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // Reached both for unknown codes and for reflection failures; for "XX" the message is
        // "\"XX\" is not supported store code.".
        throw new IllegalArgumentException("\"" + storeCode + "\" is not supported store code.");
    }
}
