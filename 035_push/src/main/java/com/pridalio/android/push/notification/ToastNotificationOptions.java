/*
 * Holds immutable notification display settings, built from the Builder, from newDefaultOptions,
 * or from a JSONObject. toJSONObject writes the same keys the JSON constructor reads, so options
 * can be stored as JSON and rebuilt later. buildUpon copies every field into a fresh Builder for
 * changing a few values and building again. Integer settings left unset hold NOT_CONFIGURED, while
 * booleans default to foreground display off and badges on.
 */
package com.pridalio.android.push.notification;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.pridalio.android.util.ObjectUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 수신한 메시지를 Notification exposure하기 위한 설정을 담고 있는 클래스.
 *
 */

public class ToastNotificationOptions {
    /**
     * Marker for an unset int setting; the Builder and the JSON constructor both start icon,
     * colors and light timing from it.
     */
    public static final int NOT_CONFIGURED = Integer.MIN_VALUE;

    private final int priority;
    @DrawableRes
    private final int smallIcon;
    @ColorInt
    private final int color;
    @ColorInt
    private final int lightColor;
    private final int lightOnMs;
    private final int lightOffMs;
    @Nullable
    private final long[] vibratePattern;
    @Nullable
    private final Uri sound;
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;

    @NonNull
    public static ToastNotificationOptions newDefaultOptions() {
        return new Builder().build();
    }

    public ToastNotificationOptions(@NonNull JSONObject json) throws JSONException {
        // Absent keys fall back to NOT_CONFIGURED, but the Builder defaults priority to 1, so a
        // JSON object without priority yields different options than newDefaultOptions.
        priority = json.optInt("priority", NOT_CONFIGURED);
        smallIcon = json.optInt("smallIcon", NOT_CONFIGURED);
        color = json.optInt("color", NOT_CONFIGURED);
        lightColor = json.optInt("lightColor", NOT_CONFIGURED);
        lightOnMs = json.optInt("lightOnMs", NOT_CONFIGURED);
        lightOffMs = json.optInt("lightOffMs", NOT_CONFIGURED);
        foregroundEnabled = json.optBoolean("foregroundEnabled", false);
        badgeEnabled = json.optBoolean("badgeEnabled", true);

        // A present array is copied element by element; getLong throws JSONException when an
        // element is not a number, which aborts the whole constructor. An absent key leaves the
        // pattern null, not empty.
        JSONArray jsonVibratePattern = json.optJSONArray("vibratePattern");
        long[] vibratePattern = null;
        if (jsonVibratePattern != null) {
            final int length = jsonVibratePattern.length();
            vibratePattern = new long[length];
            for (int i = 0; i< length; ++i) {
                vibratePattern[i] =jsonVibratePattern.getLong(i);
            }
        }
        this.vibratePattern = vibratePattern;

        // Stored as a string and parsed back into a Uri; an absent sound stays null.
        String sound = json.optString("sound", null);
        this.sound = sound != null ? Uri.parse(sound) : null;
    }

    private ToastNotificationOptions(Builder builder) {
        priority = builder.priority;
        smallIcon = builder.smallIcon;
        color = builder.color;
        lightColor = builder.lightColor;
        lightOnMs = builder.lightOnMs;
        lightOffMs = builder.lightOffMs;
        vibratePattern = builder.vibratePattern;
        sound = builder.sound;
        foregroundEnabled = builder.foregroundEnabled;
        badgeEnabled = builder.badgeEnabled;
    }

    public int getPriority() {
        return priority;
    }

    @DrawableRes
    public int getSmallIcon() {
        return smallIcon;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    @ColorInt
    public int getLightColor() {
        return lightColor;
    }

    public int getLightOnMs() {
        return lightOnMs;
    }

    public int getLightOffMs() {
        return lightOffMs;
    }

    @Nullable
    public long[] getVibratePattern() {
        return vibratePattern;
    }

    @Nullable
    public Uri getSound() {
        return sound;
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    @NonNull
    public Builder buildUpon() {
        // The vibration array and Uri are handed over by reference, so the new Builder shares the
        // same array object as these options.
        return new Builder()
                .setPriority(getPriority())
                .setColor(getColor())
                .setSmallIcon(getSmallIcon())
                .setSound(getSound())
                .setVibratePattern(getVibratePattern())
                .setLights(getLightColor(), getLightOnMs(), getLightOffMs())
                .enableBadge(isBadgeEnabled())
                .enableForeground(isForegroundEnabled());
    }

    @NonNull
    public JSONObject toJSONObject() throws JSONException {
        // Every int field is written even when it equals NOT_CONFIGURED, and the JSON constructor
        // reads that value back unchanged, so unset fields survive a round trip.
        JSONObject json = new JSONObject()
                .put("priority", priority)
                .put("smallIcon", smallIcon)
                .put("color", color)
                .put("lightColor", lightColor)
                .put("lightOnMs", lightOnMs)
                .put("lightOffMs", lightOffMs)
                .put("foregroundEnabled", foregroundEnabled)
                .put("badgeEnabled", badgeEnabled);

        // For example {0, 250, 250} becomes "[0, 250, 250]", which JSONArray parses as three
        // numbers; a null pattern or sound is left out, and the constructor turns the missing key
        // back into null.
        if (vibratePattern != null) {
            // Array.toString applies human-readable form so it should be easy to parse whenever
            // String -> JSONArray required.
            json.putOpt("vibratePattern", new JSONArray(Arrays.toString(vibratePattern)));
        }

        if (sound != null) {
            json.putOpt("sound", sound.toString());
        }

        return json;
    }

    @NonNull
    @Override
    public String toString() {
        return "ToastNotificationOptions{" +
                "priority=" + priority +
                ", smallIcon=" + smallIcon +
                ", color=" + color +
                ", lightColor=" + lightColor +
                ", lightOnMs=" + lightOnMs +
                ", lightOffMs=" + lightOffMs +
                ", vibratePattern=" + Arrays.toString(vibratePattern) +
                ", sound=" + sound +
                ", foregroundEnabled=" + foregroundEnabled +
                ", badgeEnabled=" + badgeEnabled +
                '}';
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof ToastNotificationOptions)) return false;

        ToastNotificationOptions that = (ToastNotificationOptions) o;

        // Vibration patterns compare by content, so two options holding different but equal arrays
        // are equal.
        return priority == that.priority
                && smallIcon == that.smallIcon
                && color == that.color
                && lightColor == that.lightColor
                && lightOnMs == that.lightOnMs
                && lightOffMs == that.lightOffMs
                && (vibratePattern == null ? that.vibratePattern == null : Arrays.equals(vibratePattern, that.vibratePattern))
                && ObjectUtil.equals(sound, that.sound)
                && foregroundEnabled == that.foregroundEnabled
                && badgeEnabled == that.badgeEnabled;

    }

    @Override
    public int hashCode() {
        // Every field compared in equals feeds the hash, and arrays are hashed by content, so
        // equal options give equal hashes.
        int result = priority;
        result = 31 * result + smallIcon;
        result = 31 * result + color;
        result = 31 * result + lightColor;
        result = 31 * result + lightOnMs;
        result = 31 * result + lightOffMs;
        result = 31 * result + (vibratePattern != null ? Arrays.hashCode(vibratePattern) : 0);
        result = 31 * result + (sound != null ? sound.hashCode() : 0) + (foregroundEnabled ? 1 : 0);
        result = 31 * result + (badgeEnabled ? 1 : 0);
        result = 31 * result;
        return result;
    }

    /**
     * Each setter returns this for chaining, and build reads the current values, so later setter
     * calls do not change options already built.
     */
    public static class Builder {
        private int priority = 1;
        @DrawableRes
        private int smallIcon = NOT_CONFIGURED;
        @ColorInt
        private int color = NOT_CONFIGURED;
        @ColorInt
        private int lightColor = NOT_CONFIGURED;
        private int lightOnMs = NOT_CONFIGURED;
        private int lightOffMs = NOT_CONFIGURED;
        @Nullable
        private long[] vibratePattern;
        @Nullable
        private Uri sound;
        private boolean foregroundEnabled = false;
        private boolean badgeEnabled = true;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSmallIcon(@DrawableRes int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        /**
         * Light color and on/off times are set in one call, matching how buildUpon copies them.
         */
        public Builder setLights(@ColorInt int lightColor, int lightOnMs, int lightOffMs) {
            this.lightColor = lightColor;
            this.lightOnMs = lightOnMs;
            this.lightOffMs = lightOffMs;
            return this;
        }

        /**
         * The array is stored without copying, so later changes to it by the caller show up in
         * options built from this Builder.
         */
        public Builder setVibratePattern(@Nullable long[] vibratePattern) {
            this.vibratePattern = vibratePattern;
            return this;
        }

        public Builder setSound(@Nullable Uri sound) {
            this.sound = sound;
            return this;
        }

        public Builder enableForeground(boolean foregroundEnabled) {
            this.foregroundEnabled = foregroundEnabled;
            return this;
        }

        public Builder enableBadge(boolean badgeEnabled) {
            this.badgeEnabled = badgeEnabled;
            return this;
        }

        public Builder setSound(@NonNull Context context, @RawRes int rawResourceId) {
            return setSound(new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(rawResourceId))
                    .build());
        }

        public ToastNotificationOptions build() {
            return new ToastNotificationOptions(this);
        }
    }
}
