// Stand-in for React Native's host (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import java.util.ArrayList;
import java.util.List;

/** A package whose modules the host creates by name, for each name its info provider lists. */
public abstract class BaseReactPackage implements ReactPackage {
  public abstract NativeModule getModule(String name, ReactApplicationContext reactContext);

  public abstract ReactModuleInfoProvider getReactModuleInfoProvider();

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();
    for (String name : getReactModuleInfoProvider().getReactModuleInfos().keySet()) {
      NativeModule module = getModule(name, reactContext);
      if (module != null) {
        modules.add(module);
      }
    }
    return modules;
  }
}
