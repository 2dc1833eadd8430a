package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 으로 주고받는 데이터 클래스의 상위 클래스. 필드 이름 그대로 Gson 으로 변환한다.
 */
public class ValueObject {
    private static final Gson GSON = new Gson();

    public ValueObject() {
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return GSON.fromJson(json, typeOfT);
    }

    public String toJsonString() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
