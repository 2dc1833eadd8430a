package com.pridalio.android.push.fcm;

/**
 * {@link TokenProvider}의 생성을 지원하는 팩토리.
 */
class TokenProviderFactory {

    /**
     * The provider is created once, on the first getProvider() call, by class initialization.
     */
    private static class Holder {

        static final TokenProvider PROVIDER = createProvider();
    }

    /**
     * {@link TokenProvider}를 생성하는 팩토리 메서드.
     * <p>생성을 중복하지 않지 위해 멀티 스레드 환경에서 한번 생성한다.</p>
     *
     * @return 토큰 서비스를 제공하는 제공자를 반환한다.
     */
    static synchronized TokenProvider getProvider() {
        return Holder.PROVIDER;
    }

    /**
     * The InstanceId provider is preferred. The FirebaseMessaging provider is used only when the
     * InstanceId classes are missing at runtime.
     */
    private static TokenProvider createProvider() {
        try {
            return new InstanceIdTokenProvider();
        } catch (final NoClassDefFoundError tooHighVersion) {
            // FirebaseInstanceId를 사용할 수 없으면 FirebaseMessaging을 사용한다.
            return new MessagingTokenProvider();
        }
    }
}
