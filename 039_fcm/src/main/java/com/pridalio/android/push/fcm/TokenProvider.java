package com.pridalio.android.push.fcm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * Wraps the two Firebase token APIs. Implementations report failures through the callback as well,
 * on the given executor, instead of throwing.
 */
interface TokenProvider {

    /**
     * TokenProvider를 사용하여 FCM 토큰을 가져온다.
     *
     * @param executor 내부적으로 사용할 Executor.
     * @param callback 결과를 받을 콜백.
     * @see Executor
     */
    void fetchToken(@NonNull final Executor executor,
                    @NonNull final TokenProvider.TokenCallback callback);

    /**
     * {@link TokenProvider}에서 FCM 토큰을 가져오는 TOKEN 결과를 받을 콜백.
     */
    interface TokenCallback {

        /**
         * TokenProvider를 사용하여 FCM 토큰을 가져오는 TOKEN 결과를 받을 콜백.
         *
         * @param result TOKEN 결과
         */
        void onResult(@NonNull final TokenProvider.TokenResult result);
    }

    /**
     * {@link TokenProvider}에서 FCM 토큰을 가져오는 TOKEN의 결과.
     */
    class TokenResult {

        /**
         * FCM에서 가져오는 TOKEN.
         */
        @Nullable
        private final String token;

        /**
         * FCM에서 가져오는 TOKEN 과정에서 발생하는 예외.
         */
        @Nullable
        private final Exception exception;

        /**
         * {@link TokenProvider}에서 FCM 토큰을 가져오는 TOKEN의 결과 생성을 위해 토큰과 예외 정보를 포함한다.
         *
         * @param token     FCM에서 가져오는 TOKEN
         * @param exception FCM에서 가져오는 TOKEN 과정에서 발생하는 예외
         */
        TokenResult(@Nullable final String token, @Nullable final Exception exception) {
            // Either value may be null. If both are null, the result counts as a failure with no
            // cause.
            this.token = token;
            this.exception = exception;
        }

        /**
         * TOKEN 결과의 성공 여부를 반환한다.
         *
         * @return 성공하면 true, 실패하면 false
         */
        public boolean isSuccessful() {
            // Success needs a token and no exception. A null token without an exception is still a
            // failure, and getException() then returns null.
            return token != null && exception == null;
        }

        /**
         * 예외가 발생한 경우 예외 정보를 반환한다.
         *
         * @return 예외가 발생하지 않은 경우 null
         */
        @Nullable
        public Exception getException() {
            return exception;
        }

        /**
         * FCM에서 가져오는 TOKEN을 반환한다.
         *
         * @return 토근이 없는 경우 null
         */
        @Nullable
        public String getToken() {
            return token;
        }
    }
}
