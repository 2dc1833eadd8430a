/*
 * Turns each submitted crash into a FATAL log and blocks the submitting thread until that same log
 * is reported as transferred or the timeout passes. submit creates a random transaction id and
 * stores it in a shared field. It then builds and logs the entry through logCrash and waits on the
 * lock. onLogTransferred, fed with each transferred entry, compares that entry's transaction id
 * with the stored one and wakes the waiter on a match. The optional adapter adds user fields to
 * every crash log.
 */
package com.pridalio.android.crash;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.pridalio.android.ToastLog;
import com.pridalio.android.crash.session.SessionProvider;
import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.Logger;
import com.pridalio.android.util.TextUtil;

import java.util.Map;
import java.util.UUID;

/**
 * 크래시 로그를 서버로 전송하기 위한 구현 클래스.
 *
 * <p>크래시가 발생하고 로깅 모듈을 사용하여 크래시 로그를 전송한다.</p>
 */
public class CrashLogger implements CrashLogSink {

  private static final String TAG = "ToastCrashLogger";

  /**
   * Upper bound for the wait in submit: 10 * 1000 = 10000 ms.
   */
  private static final long TIMEOUT_MS = 10 * 1000l; // timeout 10 sec;

  @NonNull
  private final Logger logger;

  /**
   * Monitor shared by submit, which waits on it, and onLogTransferred, which notifies it.
   */
  @NonNull
  private final Object lock = new Object();

  /**
   * Id of the log awaiting confirmation; submit sets it before logging and resets it to null after
   * the wait.
   */
  @Nullable
  private String transactionId;

  @NonNull
  private final SessionProvider sessionProvider;

  /**
   * Optional source of extra fields; while null, crash logs carry no user fields.
   */
  @Nullable
  private CrashDataAdapter adapter;

  public CrashLogger(@NonNull Logger logger, @NonNull SessionProvider sessionProvider) {
    this.logger = logger;
    this.sessionProvider = sessionProvider;
  }

  /**
   * {@link CrashLogSink#submit(CrashData)}에 의해 수신된 데이터를 처리한다.
   *
   * @param data 수신한 {@link CrashData}
   */
  @Override
  public void submit(@NonNull CrashData data) {
    synchronized (lock) {

      // transactionId는 발송한 로그의 정상 여부를 확인하기 위해 사용된다.
      transactionId = UUID.randomUUID()
                          .toString();

      // Logging runs while the lock is held, so a confirmation arriving from another thread blocks
      // at its synchronized block until wait releases the monitor, and its notifyAll is not
      // missed.
      logCrash(data, transactionId);

      try {
        // Returns on notifyAll from a matching confirmation or after TIMEOUT_MS; an interrupt is
        // only printed, and the id is still cleared below.
        lock.wait(TIMEOUT_MS);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      // CAUTION: 어떠한 경우에도 wait 이후에 transaction id는 null 상태여야 다음 로그를 전송할 수 있다.
      transactionId = null;
    }
  }

  @VisibleForTesting
  void logCrash(@NonNull CrashData data, @NonNull String transactionId) {
    // The type stays "CRASH" only when the session is active and yields a non-empty id; an
    // inactive session leaves sessionId null and switches the type.
    String logType = "CRASH";
    String sessionId = null;

    if (sessionProvider.isActive()) {
      sessionId = sessionProvider.getSessionId();
    }

    if (TextUtil.isEmpty(sessionId)) {
      logType = "CRASH_FROM_INACTIVATED_STATE";
    }

    Map<String, Object> userFields = null;

    if (adapter != null) {
      userFields = adapter.getUserFields();
    }

    byte[] crashDumpData = data.getDumpBytes();
    // NO_WRAP keeps the Base64 text on one line; its length is 4 * ceil(n / 3), e.g. 100 dump
    // bytes give 136 characters.
    String encodedBytes = Base64.encodeToString(crashDumpData, Base64.NO_WRAP);

    ToastLog.d(TAG, "Dump data size: " + crashDumpData.length + " bytes");
    ToastLog.d(TAG, "Base64 dump data size: " + encodedBytes.length() + " bytes");

    // The builder checks the message, style, symbol method, dump text and transaction id with
    // Validate.notNullOrEmpty before building.
    FatalExceptionLog fatalExceptionLog = new FatalExceptionLog.Builder()
        .setLogType(logType)
        .setLogMessage(data.getLogMessage())
        .setCrashStyle(data.getCrashStyle())
        .setCrashSymbolMethod(data.getCrashSymbolMethod())
        .setCrashDumpData(encodedBytes)
        .setSessionId(sessionId)
        .setTransactionId(transactionId)
        .setUserFields(userFields)
        .build();

    logger.log(fatalExceptionLog);
  }

  /**
   * 현재 {@link CrashLogger}가 처리한 로그가 전송 완료됨을 알려준다.
   *
   * @param logEntry 전송 완료된 로그
   */
  public void onLogTransferred(@NonNull LogEntry logEntry) {
    String logTransactionId = logEntry.getTransactionId();

    // A null id or one belonging to another log is ignored; only the pending crash log wakes
    // submit.
    if (logTransactionId != null && logTransactionId.equals(transactionId)) {
      ToastLog.i(TAG, "Crash log transfer was successful.");

      synchronized (lock) {
        lock.notifyAll();
      }
    }
  }

  public void setAdapter(@Nullable CrashDataAdapter adapter) {
    this.adapter = adapter;
  }

}
