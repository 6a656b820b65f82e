/*
 * Starts the app through its launcher activity and checks the native modules that its React
 * context holds, in order. It then sends an event through the Facebook bridge with debug logging
 * on, and looks for that event in the captured log. The check expects the true boolean to reach
 * the SDK as the string "true".
 */
package nl.taltenor.camperplaats

import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.react.bridge.Arguments
import nl.taltenor.camperplaats.react.modules.FacebookBridgeModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun startCreatesTheAppModulesAndFacebookEventsReachTheSdk() {
    val context = Start.launch().reactActivityDelegate.currentReactContext!!
    // The list compare also fixes the order of the modules.
    assertEquals(listOf("BelvaRix", "FacebookBridgeModule", "OfflineModule"), context.nativeModules.map { it.name })

    // With debug and app-event logging on, each created event is written to the log that ShadowLog
    // captures.
    FacebookSdk.setIsDebugEnabled(true)
    FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
    val facebook = context.getNativeModule("FacebookBridgeModule") as FacebookBridgeModule
    facebook.logEvent("trip_saved", Arguments.createMap().apply {
      putBoolean("favourite", true)
      putNull("note")
      putDouble("nights", 3.0)
    })

    val created = ShadowLog.getLogs().map { it.msg }.filter { it.contains("Created app event") }
    assertTrue(created.toString(), created.any { it.contains("trip_saved") && it.contains("\"favourite\":\"true\"") })
  }
}
