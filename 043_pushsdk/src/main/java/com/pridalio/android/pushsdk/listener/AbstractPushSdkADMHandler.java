package com.pridalio.android.pushsdk.listener;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.pridalio.android.pushsdk.provider.AdmProvider;

/**
 * Routes ADM registration results to the listener waiting in AdmProvider. The callbacks are final,
 * so subclasses cannot bypass this.
 */
public abstract class AbstractPushSdkADMHandler extends ADMMessageHandlerBase {
    public AbstractPushSdkADMHandler(Class<?> classOfADMMessageHandler) {
        super(classOfADMMessageHandler.getName());
    }

    @Override
    protected final void onRegistered(String registrationId) {
        // 대기 중인 등록 리스너에 결과를 한 번만 전달한다.
        AdmProvider provider = AdmProvider.InstanceHolder.instance;
        if (provider.callback != null) {
            provider.callback.onSuccess(registrationId);
            // Cleared so a later callback with no pending request is ignored.
            provider.callback = null;
        }
    }

    @Override
    protected final void onUnregistered(String registrationId) {
        // 성공적인 해지 여부를 알려주는 콜백.
    }

    @Override
    protected final void onRegistrationError(String error) {
        // 대기 중인 등록 리스너에 오류를 한 번만 전달한다.
        AdmProvider provider = AdmProvider.InstanceHolder.instance;
        if (provider.callback != null) {
            provider.callback.onFailure(error);
            provider.callback = null;
        }
    }
}
