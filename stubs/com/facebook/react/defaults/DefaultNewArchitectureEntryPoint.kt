// Stand-in for React Native's host (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
  /** The app runs on the new architecture: BelvaRix is a TurboModule. */
  val fabricEnabled: Boolean = true
}
