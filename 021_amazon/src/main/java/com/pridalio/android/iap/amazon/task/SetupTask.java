package com.pridalio.android.iap.amazon.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.amazon.AmazonIapClient;
import com.pridalio.android.util.Validate;

/**
 * Amazon SDK 를 사용하여 In-App 를 setup 하는 기능을 제공한다.
 */
public final class SetupTask extends AmazonIapTask<Void> {

    /**
     * This listener is notified each time setup runs.
     */
    @NonNull
    private final IapService.SetupFinishedListener setupFinishedListener;

    /**
     * 요청 식별자 그리고 IAP 초기화 작업의 완료를 통보받을 리스너를 이용해서 IAP 를 초기화하는 작업 객체를 생성한다.
     *
     * @param amazon                Amazon in-app 결제 처리 모듈 객체
     * @param id                    요청 식별자
     * @param setupFinishedListener IAP 초기화 작업의 완료를 통보받을 리스너
     */
    SetupTask(@NonNull AmazonIapClient amazon, @Nullable String id,
              @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        super(amazon, "SETUP", id);
        this.setupFinishedListener = setupFinishedListener;
    }

    /**
     * UI 스레드에서 IAP 의 Setup 을 진행하고 결과를 전달한다.
     *
     * @return null
     * @throws IapException In-App 초기화 작업 진행 도중 별도의 에러가 발생했을 경우
     */
    @NonNull
    public Void setup() throws IapException {
        // Setup must run on the UI thread; the check happens before the listener is notified.
        // Unlike the other tasks, this one is not a worker-thread task.
        Validate.runningOnUiThread();
        startSetup(setupFinishedListener);
        // Void has no instance, so the result is always null.
        return null;
    }

    /**
     * {@code Callable} 의 요구 구현으로써, {@link #setup()} 를 호출한다.
     *
     * @return null
     * @throws IapException In-App 초기화 작업 진행 도중 별도의 에러가 발생했을 경우
     */
    @NonNull
    @Override
    public Void call() throws IapException {
        return setup();
    }
}
