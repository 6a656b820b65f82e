// Stand-in for React Native's bridge (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

/** A map of JS values (null, boolean, double, string, map, array) kept in insertion order. */
public class JavaOnlyMap implements WritableMap {
  private final Map<String, Object> mBackingMap = new LinkedHashMap<>();

  @Override
  public boolean hasKey(String name) {
    return mBackingMap.containsKey(name);
  }

  @Override
  public ReadableType getType(String name) {
    return JavaOnlyArray.typeOf(mBackingMap.get(name));
  }

  @Override
  public boolean getBoolean(String name) {
    return (Boolean) mBackingMap.get(name);
  }

  @Override
  public double getDouble(String name) {
    return ((Number) mBackingMap.get(name)).doubleValue();
  }

  @Override
  public int getInt(String name) {
    return ((Number) mBackingMap.get(name)).intValue();
  }

  @Override
  public @Nullable String getString(String name) {
    return (String) mBackingMap.get(name);
  }

  @Override
  public @Nullable ReadableArray getArray(String name) {
    return (ReadableArray) mBackingMap.get(name);
  }

  @Override
  public @Nullable ReadableMap getMap(String name) {
    return (ReadableMap) mBackingMap.get(name);
  }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    Iterator<String> keys = mBackingMap.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override
      public boolean hasNextKey() {
        return keys.hasNext();
      }

      @Override
      public String nextKey() {
        return keys.next();
      }
    };
  }

  @Override
  public void putNull(String key) {
    mBackingMap.put(key, null);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    mBackingMap.put(key, (double) value);
  }

  @Override
  public void putString(String key, @Nullable String value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putArray(String key, @Nullable ReadableArray value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putMap(String key, @Nullable ReadableMap value) {
    mBackingMap.put(key, value);
  }

  @Override
  public String toString() {
    return mBackingMap.toString();
  }
}
