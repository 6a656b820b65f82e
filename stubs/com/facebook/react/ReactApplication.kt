// Stand-in for React Native's host (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react

/** The application that hands the React host its packages. */
interface ReactApplication {
  val reactNativeHost: ReactNativeHost
}
