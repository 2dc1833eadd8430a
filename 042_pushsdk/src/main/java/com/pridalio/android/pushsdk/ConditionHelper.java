/*
 * Helpers for picking values by a Condition; select calls only the supplier the test chooses, so
 * the other is never evaluated.
 */
package com.pridalio.android.pushsdk;

final class ConditionHelper {
    static <T, R> R select(T key, Condition<T> condition, ValueSupplier<R> trueSupplier, ValueSupplier<R> falseSupplier) {
        return condition.test(key) ? trueSupplier.get() : falseSupplier.get();
    }

    /**
     * No arguments give true; every flag is visited, with no early exit.
     */
    static boolean allTrue(boolean... bools) {
        boolean result = true;

        for (boolean flag : bools) {
            result = result && flag;
        }

        return result;
    }

    static ValueSupplier<Boolean> trueSupplier = TrueSupplier.getInstance();
}
