// Stand-in for React Native's bridge (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react.bridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.annotation.Nullable;

/** The JS promise of a module call: keeps what it was settled with (the first settling wins). */
public class Promise {
  private final CountDownLatch mSettled = new CountDownLatch(1);
  private @Nullable Object mValue;
  private @Nullable String mCode;
  private @Nullable String mMessage;
  private @Nullable Throwable mError;

  public synchronized void resolve(@Nullable Object value) {
    if (mSettled.getCount() == 0) return;
    mValue = value;
    mSettled.countDown();
  }

  public void reject(String code, String message) {
    settleRejected(code, message, null);
  }

  public void reject(String code, Throwable throwable) {
    settleRejected(code, throwable.getMessage(), throwable);
  }

  public void reject(Throwable throwable) {
    settleRejected("EUNSPECIFIED", throwable.getMessage(), throwable);
  }

  private synchronized void settleRejected(String code, @Nullable String message, @Nullable Throwable error) {
    if (mSettled.getCount() == 0) return;
    mCode = code;
    mMessage = message;
    mError = error;
    mSettled.countDown();
  }

  /** Waits up to the given time for the promise to settle; true once settled. */
  public boolean await(long millis) throws InterruptedException {
    return mSettled.await(millis, TimeUnit.MILLISECONDS);
  }

  public synchronized boolean isRejected() {
    return mCode != null;
  }

  public synchronized @Nullable Object getValue() {
    return mValue;
  }

  public synchronized @Nullable String getCode() {
    return mCode;
  }

  public synchronized @Nullable String getMessage() {
    return mMessage;
  }

  public synchronized @Nullable Throwable getError() {
    return mError;
  }
}
