/*
 * Gives read access to the launching response. The nested Launching, TcProduct and TcIapInfo
 * holders keep the raw fields, and the public getters flatten them into status, app type, identity
 * providers, notice, maintenance, market and support URLs, product app keys and store-specific IAP
 * ids. Apart from notice, the nested holders start as default instances. Getters that chain
 * through them, such as getMarketUrl, therefore return null on a fresh object rather than failing.
 */
package com.pridalio.android.gamebase.launching.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.pridalio.android.gamebase.base.ValueObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchingInfo extends ValueObject {
    public static final String APP_TYPE_CODE_SANDBOX = "SANDBOX";
    public static final String APP_TYPE_CODE_REAL = "REAL";

    public static final String TCPRODUCT_TYPE_GAMEBASE = "gamebase";
    public static final String TCPRODUCT_TYPE_TCLAUNCHING = "tcLaunching";
    public static final String TCPRODUCT_TYPE_IAP = "iap";
    public static final String TCPRODUCT_TYPE_PUSH = "push";

    /**
     * Limits getAppKey arguments to the four product constants at compile time; with SOURCE
     * retention the check leaves nothing behind at runtime.
     */
    @StringDef( { TCPRODUCT_TYPE_GAMEBASE, TCPRODUCT_TYPE_TCLAUNCHING, TCPRODUCT_TYPE_IAP, TCPRODUCT_TYPE_PUSH } )
    @Retention( RetentionPolicy.SOURCE )
    public @interface TcProductType {}

    @NonNull
    Launching launching = new Launching();

    @NonNull
    TcProduct tcProduct = new TcProduct();

    @Nullable
    List<TcIapInfo> tcIap;

    @NonNull
    public LaunchingStatus getStatus() {
        return launching.status;
    }

    @Deprecated
    public void setStatus( @NonNull LaunchingStatus status ) {
        launching.status = status;
    }

    public String getAppTypeCode() {
        return launching.app.typeCode;
    }

    public Map<String, LaunchingIdpInfo> getIdpInfo() {
        return launching.app.idP;
    }

    public LaunchingIdpInfo getIdpInfo( String provider ) {
        // A provider that is not in the map gives null from the lookup.
        return launching.app.idP.get( provider );
    }

    public LaunchingNoticeInfo getNoticeInfo() {
        return launching.notice;
    }

    public boolean hasNoticeInfo() {
        // notice is the only nullable part of launching, so callers check here before using
        // getNoticeInfo.
        return launching.notice != null;
    }

    public String getAppKey( @NonNull @TcProductType String productType ) {
        // Matching ignores case and also needs the product entry to exist. For example,
        // getAppKey("IAP") returns iap.appKey when iap is set, while getAppKey("push") with no
        // push entry falls through to the empty string, as does any name that is not recognised.
        if ( productType.equalsIgnoreCase( TCPRODUCT_TYPE_GAMEBASE )
                && tcProduct.gamebase != null ) {
            return tcProduct.gamebase.appKey;
        }
        else if ( productType.equalsIgnoreCase( TCPRODUCT_TYPE_TCLAUNCHING )
                && tcProduct.tcLaunching != null ) {
            return tcProduct.tcLaunching.appKey;
        }
        else if ( productType.equalsIgnoreCase( TCPRODUCT_TYPE_IAP )
                && tcProduct.iap != null ) {
            return tcProduct.iap.appKey;
        }
        else if ( productType.equalsIgnoreCase( TCPRODUCT_TYPE_PUSH )
                && tcProduct.push != null ) {
            return tcProduct.push.appKey;
        }
        return "";
    }

    /**
     * Returns the id of the first entry whose storeCode matches, ignoring case; a missing list or
     * no match gives the empty string.
     */
    public String getIapId( @NonNull String storeCode ) {
        String iapId = "";
        if ( tcIap == null ) {
            return iapId;
        }

        for ( TcIapInfo tcIapInfo : tcIap ) {
            if ( tcIapInfo.storeCode.equalsIgnoreCase( storeCode ) ) {
                iapId = tcIapInfo.id;
                break;
            }
        }
        return iapId;
    }

    public String getMarketUrl() {
        return launching.app.install.url;
    }

    /**
     * The customer center page (relatedUrls.csUrl); null when the app has none.
     */
    public String getCsUrl() {
        return launching.app.relatedUrls.csUrl;
    }

    public LaunchingMaintenanceInfo getMaintenanceInfo() {
        return launching.maintenance;
    }

    /**
     * Mirrors the nested status, app, notice and maintenance sections; every part except notice
     * starts non-null.
     */
    private static final class Launching {
        @NonNull
        LaunchingStatus status = new LaunchingStatus();

        @NonNull
        App app = new App();

        @Nullable
        LaunchingNoticeInfo notice;

        @NonNull
        LaunchingMaintenanceInfo maintenance = new LaunchingMaintenanceInfo();

        private static final class App {
            String typeCode;

            @NonNull
            AccessInfo accessInfo = new AccessInfo();

            @NonNull
            RelatedUrls relatedUrls = new RelatedUrls();

            @NonNull
            Install install = new Install();

            /**
             * Keyed by provider name; it starts empty, so getIdpInfo(provider) returns null
             * instead of failing.
             */
            @NonNull
            Map<String, LaunchingIdpInfo> idP = new HashMap<String, LaunchingIdpInfo>();

            private static final class AccessInfo {
                public String serverAddress;
            }

            private static final class RelatedUrls {
                public String csUrl;
                public String punishRuleUrl;
                public String termsUrl;
                public String personalInfoCollectionUrl;
            }

            private static final class Install {
                public String url;
            }
        }
    }

    /**
     * Each product key holder stays null unless filled, and getAppKey treats a null holder as
     * having no key.
     */
    private static final class TcProduct {
        TcProductAppKeyInfo gamebase;
        TcProductAppKeyInfo tcLaunching;
        TcProductAppKeyInfo iap;
        TcProductAppKeyInfo push;

        private static final class TcProductAppKeyInfo {
            String appKey;
        }
    }

    /**
     * One IAP entry per store; getIapId matches on storeCode and reads id.
     */
    private static final class TcIapInfo {
        String name;
        String storeCode;
        String id;
    }
}
