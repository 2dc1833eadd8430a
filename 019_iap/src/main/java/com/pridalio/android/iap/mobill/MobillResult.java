package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * IAP SDK 작업으로 인해 발생하는 결과를 전달하는 클래스이다.
 */
public class MobillResult {

    /**
     * 실행 결과를 나타내는 코드.
     */
    private final int code;

    /**
     * 실행 결과를 설명하는 부가적인 메시지.
     */
    @Nullable
    private final String message;

    /**
     * 실행 과정에서 예외가 발생한 경우 해당 예외 객체.
     */
    @Nullable
    private final Throwable cause;

    /**
     * 실행 결과, 실행 결과의 설명 메시지, 예외 객체를 이용하여 결과 객체를 생성한다.
     *
     * @param code    실행 결과 코드
     * @param message 결과 메시지
     * @param cause   실행 과정에서 발생한 예외 객체
     */
    MobillResult(int code, @Nullable String message, @Nullable Throwable cause) {
        super();
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * 실행 결과와 결과의 설명 메시지를 이용하여 결과 객체를 생성한다.
     *
     * @param code    실행 결과 코드
     * @param message 결과 메시지
     */
    MobillResult(int code, @Nullable String message) {
        // cause stays null for results created without an exception.
        this(code, message, null);
    }

    /**
     * 요청 작업이 성공적으로 처리되었는지 여부를 반환한다.
     *
     * @return 요청 작업의 결과 여부. 성공한 경우 {@code true}.
     */
    public boolean isSuccess() {
        // Only RESULT_OK counts as success. Any other code fails, including codes not listed in
        // MobillResultCodes.
        return code == MobillResultCodes.RESULT_OK;
    }

    /**
     * 요청 작업이 성공하지 못하였는지 여부를 반환한다. 즉, {@link #isSuccess()} 가 반환하는 값과 반대여부를 반환한다.
     *
     * @return 요청 작업 실패 여부. 실패한 경우 {@code true}
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * 요청 작업에 대한 결과 코드를 반환한다.
     *
     * @return 결과 코드
     */
    public int getCode() {
        return code;
    }

    /**
     * 요청 작업에 대한 결과 메시지를 반환한다.
     *
     * @return 결과 메시지. 해당 메세지가 없는 경우 {@code null}이 반환될 수 있다.
     */
    @Nullable
    public String getMessage() {
        return message;
    }

    /**
     * 요청 작업 중 발생한 예외 객체를 반환한다.
     *
     * @return 예외 객체. 예외가 발생하지 않았을 경우 {@code null}을 반환한다.
     */
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * 인앱결제 SDK 작업 결과에 대한 정보를 반환한다.
     *
     * @return 결과 코드, 결과 메시지, 예외 데이터의 문자열
     */
    @Override
    @NonNull
    public String toString() {
        // A null message or cause prints as "null".
        return "code: " + code + ", message: " + message + ", cause: " + cause;
    }

}
