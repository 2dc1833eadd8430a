package com.pridalio.android.gamebase.base;

/**
 * 리플렉션으로 모듈(어댑터)을 찾거나 만들지 못했을 때 던진다.
 */
public class ReflectionException extends Exception {

    public ReflectionException(String message) {
        super(message);
    }

    public ReflectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
