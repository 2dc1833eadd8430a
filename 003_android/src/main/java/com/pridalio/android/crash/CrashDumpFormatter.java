package com.pridalio.android.crash;

import androidx.annotation.NonNull;

/**
 * <p>
 * {@link CrashHandler}에 의해 수집된 데이터를 서버로 전송하기 위해 {@code byte[]}로 인코딩 하는 기능을 제공하는 포멧터 클래스.
 * </p>
 */
public interface CrashDumpFormatter {

  /**
   * {@link CrashHandler}에 의해 수집된 {@link Throwable} instance를 서버에 전송하기 위한 {@code byte[]} 형태로 인코딩 한다.
   *
   * @param e 캡처 된 {@link Throwable} instance
   * @return 서버로 전송 가능한 형태의 {@code byte[]}
   */
  byte[] format(@NonNull Throwable e);

}
