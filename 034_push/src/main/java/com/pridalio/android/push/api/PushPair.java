/*
 * Holds two non-null strings that the constructor sets once and that only the getters expose; the
 * constructor's second argument becomes the second value.
 */
package com.pridalio.android.push.api;

import androidx.annotation.NonNull;

public class PushPair {

    @NonNull
    private String first;
    @NonNull
    private String second;

    public PushPair(@NonNull String first, @NonNull String last) {
        this.first = first;
        this.second = last;
    }

    @NonNull
    public String getFirst() {
        return first;
    }

    @NonNull
    public String getSecond() {
        return second;
    }
}
