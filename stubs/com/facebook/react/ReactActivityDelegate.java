// Stand-in for React Native's host (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import javax.annotation.Nullable;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

/** Builds the React context of the activity's application and creates each package's native modules. */
public class ReactActivityDelegate {
  private final Activity mActivity;
  private final @Nullable String mMainComponentName;
  private @Nullable ReactApplicationContext mReactContext;

  public ReactActivityDelegate(Activity activity, @Nullable String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  public @Nullable String getMainComponentName() {
    return mMainComponentName;
  }

  protected void onCreate(@Nullable Bundle savedInstanceState) {
    ReactNativeHost host = ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    ReactApplicationContext context = new ReactApplicationContext(mActivity.getApplication());
    for (ReactPackage reactPackage : host.getPackages()) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        context.addNativeModule(module);
      }
    }
    context.onHostResume(mActivity);
    mReactContext = context;
  }

  public @Nullable ReactContext getCurrentReactContext() {
    return mReactContext;
  }
}
