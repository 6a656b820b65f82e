// Stand-in for React Native's bridge (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react.bridge;

import javax.annotation.Nullable;

public interface ReadableMap {
  ReadableType getType(String name);

  boolean getBoolean(String name);

  double getDouble(String name);

  int getInt(String name);

  @Nullable String getString(String name);

  ReadableMapKeySetIterator keySetIterator();
}
