// Stand-in for React Native's host (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react;

import android.app.Application;
import java.util.List;

/** Holds the application's packages; the activity delegate creates their native modules. */
public abstract class ReactNativeHost {
  private final Application mApplication;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  protected final Application getApplication() {
    return mApplication;
  }

  protected abstract List<ReactPackage> getPackages();
}
