/*
 * Reads and writes an object's field by name through reflection, in two steps. findField looks up
 * the field on the target's runtime class, and getFieldValue or setFieldValue then opens it and
 * uses it. Lookup and access failures print a stack trace and give null or leave the field
 * unchanged rather than throwing, so a caller cannot tell a missing field from a null value.
 */
package com.pridalio.android.iap.onestore.v16.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;

public final class ReflectionUtil {

    @Nullable
    public static Field findField(@Nullable Object target, @NonNull String fieldName) {
        if (target == null) {
            return null;
        }
        Field field = null;
        try {
            // getDeclaredField searches only the exact runtime class, so a field inherited from a
            // superclass is not found and null is returned.
            field = target.getClass().getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return field;
    }

    @Nullable
    public static Object getFieldValue(@Nullable Object target, @Nullable Field field) {
        if (target == null || field == null) {
            return null;
        }
        // Setting the field accessible lets private fields be read.
        field.setAccessible(true);
        Object value = null;
        try {
            value = field.get(target);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void setFieldValue(@Nullable Object target,
                                     @Nullable Field field,
                                     @Nullable Object value) {
        if (target == null || field == null) {
            return;
        }
        try {
            field.setAccessible(true);
            // A value whose type does not fit the field makes set throw IllegalArgumentException,
            // which this catch does not cover.
            field.set(target, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
