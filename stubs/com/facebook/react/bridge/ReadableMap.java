// Stand-in for React Native's bridge (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react.bridge;

import javax.annotation.Nullable;

public interface ReadableMap {
  boolean hasKey(String name);

  ReadableType getType(String name);

  boolean getBoolean(String name);

  double getDouble(String name);

  int getInt(String name);

  @Nullable String getString(String name);

  @Nullable ReadableArray getArray(String name);

  @Nullable ReadableMap getMap(String name);

  ReadableMapKeySetIterator keySetIterator();
}
