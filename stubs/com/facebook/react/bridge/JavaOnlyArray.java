// Stand-in for React Native's bridge (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;

/** An array of JS values. */
public class JavaOnlyArray implements WritableArray {
  private final List<Object> mBackingList = new ArrayList<>();

  static ReadableType typeOf(@Nullable Object value) {
    if (value == null) return ReadableType.Null;
    if (value instanceof Boolean) return ReadableType.Boolean;
    if (value instanceof Number) return ReadableType.Number;
    if (value instanceof String) return ReadableType.String;
    if (value instanceof ReadableMap) return ReadableType.Map;
    return ReadableType.Array;
  }

  @Override
  public int size() {
    return mBackingList.size();
  }

  @Override
  public ReadableType getType(int index) {
    return typeOf(mBackingList.get(index));
  }

  @Override
  public @Nullable String getString(int index) {
    return (String) mBackingList.get(index);
  }

  @Override
  public @Nullable ReadableMap getMap(int index) {
    return (ReadableMap) mBackingList.get(index);
  }

  @Override
  public void pushString(@Nullable String value) {
    mBackingList.add(value);
  }

  @Override
  public void pushMap(@Nullable ReadableMap map) {
    mBackingList.add(map);
  }

  @Override
  public String toString() {
    return mBackingList.toString();
  }
}
