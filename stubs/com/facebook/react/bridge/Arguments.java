// Stand-in for React Native's bridge (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react.bridge;

/** Maps and arrays that cross to JS; here plain Java collections that hold the values. */
public class Arguments {
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }
}
