/*
 * One shared instance, also exposed as ConditionHelper.trueSupplier; every get returns the same
 * boxed Boolean.TRUE, which suits a select branch that must yield true.
 */
package com.pridalio.android.pushsdk;

/**
 * 상수 true를 출력하는 동작.
 */
final class TrueSupplier implements ValueSupplier {
    private static final TrueSupplier INSTANCE = new TrueSupplier();

    private TrueSupplier() {}

    /* (non-Javadoc)
     * @see com.pridalio.android.pushsdk.ValueSupplier#get()
     */
    @Override
    public final Object get() {
        return true;
    }

    public static ValueSupplier getInstance() {
        return TrueSupplier.INSTANCE;
    }
}
