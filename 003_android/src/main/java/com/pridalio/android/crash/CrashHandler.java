package com.pridalio.android.crash;

import androidx.annotation.NonNull;

/**
 * <p>
 * 애플리케이션에서 캡처되는 크래시에 대한 정보를 수신하는 크래시 핸들러 인터페이스.
 * </p>
 */
public interface CrashHandler {

  /**
   * 크래시가 발생했을 때 실행되는 콜백 인터페이스.
   */
  interface Callback {

    /**
     * 애플리케이션에서 크래시가 발생 했을 때 호출되는 메소드.
     *
     * @param crashThrowable 크래시를 일으킨 {@link Throwable} instance
     */
    void onCrash(@NonNull Throwable crashThrowable);

  }

  /**
   * 핸들러가 실행될 때 호출되는 콜백을 등록한다.
   *
   * @param callback 핸들러가 실행될 때 호출되는 콜백
   */
  void register(@NonNull Callback callback);

  /**
   * 핸들러가 크래시 처리 중일때 {@code true}를 리턴한다.
   *
   * @return 핸들러가 크래시 처리 중일때 {@code true}, 그외엔 {@code false}
   */
  boolean isHandling();

}
