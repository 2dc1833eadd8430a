package com.pridalio.android.gamebase.base;

/**
 * 이름으로 클래스를 찾거나 인스턴스를 만드는 리플렉션 유틸리티.
 */
public final class ClassUtil {

    private ClassUtil() {
    }

    public static Class<?> getClassForName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /** public 기본 생성자로 인스턴스를 만든다. */
    public static Object newInstanceForName(String className) throws ReflectionException {
        try {
            return getClassForName(className).getConstructor().newInstance();
        } catch (Exception e) {
            throw new ReflectionException("Cannot create an instance of " + className, e);
        }
    }
}
