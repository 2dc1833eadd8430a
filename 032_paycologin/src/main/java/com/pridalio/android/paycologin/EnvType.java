package com.pridalio.android.paycologin;

/**
 * PAYCO server zone. ALPHA and DEMO use the prefixed id hosts and the dev gateway (env.PaycoUrlImpl).
 */
public enum EnvType {
    REAL,
    ALPHA,
    DEMO
}
