package com.pridalio.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers: the checked exceptions of java.lang.reflect reach the caller.
 */
public final class Reflect {

    private Reflect() {
    }

    @NonNull
    public static Class<?> getClass(@NonNull String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    @NonNull
    public static Field getField(@NonNull Class<?> clazz, @NonNull String fieldName)
            throws NoSuchFieldException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    public static int getInt(@Nullable Object instance, @NonNull Field field)
            throws IllegalAccessException {
        return field.getInt(instance);
    }

    @NonNull
    public static Method getMethod(@NonNull String className, @NonNull String methodName,
                                   @Nullable Class<?>[] parameterTypes)
            throws ClassNotFoundException, NoSuchMethodException {
        // Declared methods too: IapServices reaches each store's package-private static newService.
        Method method = getClass(className).getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method;
    }

    @NonNull
    public static Method getMethod(@NonNull Class<?> clazz, @NonNull String methodName,
                                   @Nullable Class<?>[] parameterTypes) throws NoSuchMethodException {
        Method method = clazz.getMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method;
    }

    @Nullable
    public static Object invoke(@NonNull Class<?> clazz, @Nullable Object instance,
                                @NonNull String methodName)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invoke(instance, getMethod(clazz, methodName, null), null);
    }

    @Nullable
    public static Object invoke(@Nullable Object instance, @NonNull Method method,
                                @Nullable Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        return method.invoke(instance, args);
    }

    @Nullable
    public static Object invokeStatic(@NonNull Method method, @Nullable Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        return method.invoke(null, args);
    }
}
