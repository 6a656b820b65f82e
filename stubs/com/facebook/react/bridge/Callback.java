// Stand-in for React Native's bridge (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
