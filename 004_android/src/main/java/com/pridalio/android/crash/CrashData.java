/*
 * Immutable crash report holding a log message, a crash style, a symbol method and raw dump bytes.
 * Instances come only from the nested builder: callers chain its setters, then build hands the
 * builder to the private constructor. That constructor runs the Validate checks on each field
 * before copying it, and the getters return the stored values directly.
 */
package com.pridalio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

/**
 * Crash report.
 */
public class CrashData {

    @NonNull
    private final String message;

    @NonNull
    private final String style;

    @NonNull
    private final String symbolMethod;

    @NonNull
    private final byte[] dump;

    /**
     * Message and style get the null-or-empty check, while symbol method and dump get only the
     * null check, so an empty symbol method string is accepted.
     */
    private CrashData(@NonNull final Builder builder) {
        Validate.notNullOrEmpty(builder.message, "Crash message cannot be null or empty.");
        Validate.notNullOrEmpty(builder.style, "Crash style cannot be null or empty.");
        Validate.notNull(builder.symbolMethod, "Crash symbol method cannot be null or empty.");
        Validate.notNull(builder.dump, "Dump cannot be null.");

        this.message = builder.message;
        this.style = builder.style;
        this.symbolMethod = builder.symbolMethod;
        // The dump array reference is kept as given; no copy is made here or in getDumpBytes.
        this.dump = builder.dump;
    }

    @NonNull
    public String getLogMessage() {
        return message;
    }

    @NonNull
    public String getCrashStyle() {
        return style;
    }

    @NonNull
    public String getCrashSymbolMethod() {
        return symbolMethod;
    }

    @NonNull
    public byte[] getDumpBytes() {
        return dump;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Holds values until build. Each setter returns the same builder for chaining, and because
     * build creates a new report from the current fields, one builder can build several reports.
     */
    public static class Builder {

        @Nullable
        public String message;

        @Nullable
        private String style;

        @Nullable
        private String symbolMethod;

        @Nullable
        private byte[] dump;

        private Builder() {
        }

        public Builder setLogMessage(@NonNull final String message) {
            this.message = message;
            return this;
        }

        public Builder setCrashStyle(@NonNull final String style) {
            this.style = style;
            return this;
        }

        public Builder setCrashSymbolMethod(@NonNull final String symbolMethod) {
            this.symbolMethod = symbolMethod;
            return this;
        }

        @NonNull
        public Builder setDumpBytes(@NonNull final byte[] dump) {
            this.dump = dump;
            return this;
        }

        public CrashData build() {
            return new CrashData(this);
        }
    }

}
