/*
 * Checked exception that carries a GalaxyStoreResult, with its message formed as code and
 * description joined by a colon, for example -1000 followed by the description text.
 */
package com.pridalio.android.iap.galaxy.client;

import androidx.annotation.NonNull;

public class GalaxyStoreException extends Exception {

    private static final long serialVersionUID = -5774572700095929794L;

    private final GalaxyStoreResult mResult;

    /**
     * Construction
     *
     * @param result 오류 정보
     */
    public GalaxyStoreException(@NonNull GalaxyStoreResult result) {
        super(result.getCode() + ":" + result.getDescription());
        mResult = result;
    }

    public GalaxyStoreResult getResult() {
        return mResult;
    }
}
