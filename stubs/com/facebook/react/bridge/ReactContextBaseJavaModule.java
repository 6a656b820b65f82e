// Stand-in for React Native's bridge (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react.bridge;

import android.app.Activity;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.util.Map;
import javax.annotation.Nullable;

/** A native module bound to the React context; its event emitter callback hands events to the context's emitter. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final @Nullable ReactApplicationContext mReactApplicationContext;
  protected @Nullable Callback mEventEmitterCallback;

  public ReactContextBaseJavaModule(@Nullable ReactApplicationContext reactContext) {
    mReactApplicationContext = reactContext;
    if (reactContext != null) {
      mEventEmitterCallback =
          args ->
              reactContext
                  .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                  .emit((String) args[0], args[1]);
    }
  }

  protected final ReactApplicationContext getReactApplicationContext() {
    return mReactApplicationContext;
  }

  protected final @Nullable Activity getCurrentActivity() {
    return mReactApplicationContext == null ? null : mReactApplicationContext.getCurrentActivity();
  }

  public @Nullable Map<String, Object> getConstants() {
    return null;
  }
}
