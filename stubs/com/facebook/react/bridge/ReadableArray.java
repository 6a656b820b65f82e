// Stand-in for React Native's bridge (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react.bridge;

import javax.annotation.Nullable;

public interface ReadableArray {
  int size();

  @Nullable ReadableMap getMap(int index);
}
