// Stand-in for React Native's host (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react.turbomodule.core.interfaces;

/** Marks a native module of the new architecture. */
public interface TurboModule {}
