// Stand-in for React Native's bridge (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;

/** An array of JS values. */
public class JavaOnlyArray implements WritableArray {
  private final List<Object> mBackingList = new ArrayList<>();

  @Override
  public int size() {
    return mBackingList.size();
  }

  @Override
  public @Nullable ReadableMap getMap(int index) {
    return (ReadableMap) mBackingList.get(index);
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
