// Stand-in for React Native's bridge (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

/** The React context: the native modules by name, the current activity, and the JS event emitter. */
public class ReactContext extends ContextWrapper {
  private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
  private final DeviceEventManagerModule.RCTDeviceEventEmitter mEmitter =
      new DeviceEventManagerModule.RCTDeviceEventEmitter();
  private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);

  public ReactContext(Context base) {
    super(base);
  }

  public void addNativeModule(NativeModule module) {
    mNativeModules.put(module.getName(), module);
  }

  public @Nullable NativeModule getNativeModule(String moduleName) {
    return mNativeModules.get(moduleName);
  }

  public Collection<NativeModule> getNativeModules() {
    return mNativeModules.values();
  }

  /** The JS side is not here: the only JS module is the device event emitter, which records what it is sent. */
  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(mEmitter);
  }

  public void onHostResume(@Nullable Activity activity) {
    mCurrentActivity = new WeakReference<>(activity);
  }

  public @Nullable Activity getCurrentActivity() {
    return mCurrentActivity.get();
  }
}
