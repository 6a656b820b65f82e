/*
 * Gets the Facebook bridge from the started app and checks three calls. The anonymous ID resolves
 * the promise, and a purchase with an unknown currency only logs an error under the FacebookBridge
 * tag. The auto-logging switch follows true and is off again after null.
 */
package nl.taltenor.camperplaats.react.modules

import com.facebook.FacebookSdk
import com.facebook.react.bridge.Promise
import nl.taltenor.camperplaats.Start
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FacebookBridgeModuleTest {
  @Test
  fun anonymousIdPurchaseAndAutoLogging() {
    val facebook = Start.launch().reactActivityDelegate.currentReactContext!!
        .getNativeModule("FacebookBridgeModule") as FacebookBridgeModule

    val promise = Promise()
    facebook.getAnonymousID(promise)
    assertTrue(promise.value.toString().startsWith("XZ"))

    facebook.logPurchase(12.5, "not-a-currency")
    assertTrue(ShadowLog.getLogsForTag("FacebookBridge").any { it.msg == "Invalid currency code: not-a-currency" })

    facebook.setAutoLogAppEventsEnabled(true)
    assertTrue(FacebookSdk.getAutoLogAppEventsEnabled())
    // Passing null leaves auto logging disabled, as the next check expects.
    facebook.setAutoLogAppEventsEnabled(null)
    assertFalse(FacebookSdk.getAutoLogAppEventsEnabled())
  }
}
