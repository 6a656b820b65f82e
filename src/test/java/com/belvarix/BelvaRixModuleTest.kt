/*
 * Drives the BelvaRix React Native module end to end under Robolectric, with a local
 * MeasurementServer whose config, attribution, smartlinks and redirects the tests set before or
 * after starting. Each test launches the app and reaches the module only through
 * executeAdvancedInstruction, using instruction names and JSON strings. call runs one instruction
 * and waits for its promise, and await idles the main looper until a condition holds. start points
 * the SDK at the server and returns the single install payload, and data waits for a payload of
 * one action whose data matches. With a callback id other than standard, a result is checked as an
 * onExecuteAdvancedInstruction event on the emitter.
 */
package com.belvarix

import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import measurementserver.MeasurementServer
import nl.taltenor.camperplaats.Start
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class BelvaRixModuleTest {
  private val server = MeasurementServer().apply {
    config = JSONObject("""{"networking": {"tracking_wait": 0, "retry_waterfall": [0.1]}, "attribution": {"wait": 0}}""")
  }
  private lateinit var belvaRix: BelvaRixModule
  private lateinit var emitter: RCTDeviceEventEmitter

  @Before
  fun startApp() {
    // Each test takes the module and the event emitter from a freshly launched activity's React
    // context. The !! fails setup if that context does not exist yet.
    val context = Start.launch().reactActivityDelegate.currentReactContext!!
    belvaRix = context.getNativeModule("BelvaRix") as BelvaRixModule
    emitter = context.getJSModule(RCTDeviceEventEmitter::class.java)
  }

  @After
  fun shutDown() {
    // This runs even when a test never called start, and it asks the SDK to delete its data before
    // the server goes away.
    call("wrapper_shutdown", """{"deleteData": true}""")
    server.close()
  }

  /** Calls the module from a JS thread, as React Native does, and waits for the promise. */
  private fun call(name: String, value: String, callbackId: String? = null): Any? {
    val promise = Promise()
    // join only waits for the call to return. The promise may settle later, so await keeps polling
    // it.
    thread { belvaRix.executeAdvancedInstruction(name, value, callbackId, promise) }.join()
    await { promise.await(1) }
    // Instructions without a result resolve with an empty string, as the first test asserts.
    return promise.value
  }

  private fun await(condition: () -> Boolean) {
    // 1000 tries of 10 ms give about ten seconds before the AssertionError. Each try first idles
    // the main looper, because under Robolectric work posted there does not run while the test
    // thread sleeps.
    repeat(1000) {
      shadowOf(Looper.getMainLooper()).idle()
      if (condition()) return
      Thread.sleep(10)
    }
    throw AssertionError("timed out")
  }

  /** Starts the SDK against the stand-in and waits for its install. */
  private fun start(): JSONObject {
    call("networking_url_overrides", server.urlOverrides())
    call("wrapper_start", """{"appGuid": "kocamper-test"}""")
    // single() also fails the test if more than one install was sent.
    await { server.payloads("install").isNotEmpty() }
    return server.payloads("install").single()
  }

  private fun data(action: String, match: (JSONObject) -> Boolean = { true }): JSONObject {
    // Waits until a payload of this action has matching data, then returns that data object; by
    // default any payload matches.
    await { server.payloads(action).any { match(it.getJSONObject("data")) } }
    return server.payloads(action).map { it.getJSONObject("data") }.first(match)
  }

  @Test
  fun startFetchesTheConfigThenSendsTheInstallAndThePromisesSettleAsDocumented() {
    // Both setup instructions resolve with an empty string.
    assertEquals("", call("networking_url_overrides", server.urlOverrides()))
    assertEquals("", call("wrapper_start", """{"appGuid": "kocamper-test"}"""))

    await { server.payloads("install").isNotEmpty() }
    // Only the first appearance of init and install is compared, so the init request must come
    // before the install.
    assertEquals(listOf("init", "install"), server.payloads.map { it.first }.filter { it == "init" || it == "install" }.distinct())
    val install = server.payloads("install").single()
    assertEquals("kocamper-test", install.getString("kochava_app_id"))
    assertTrue(install.getString("kochava_device_id").startsWith("KA"))
    assertEquals("1.0", install.getJSONObject("data").getString("app_version"))

    // With callback id standard, the result resolves the promise directly. With any other id, the
    // promise resolves empty and the same JSON arrives as an event carrying that id.
    assertEquals("""{"started":true}""", call("wrapper_getStarted", "", "standard"))
    assertEquals("", call("wrapper_getStarted", "", "from-js-7"))
    await { emitter.events.any { it.key == "onExecuteAdvancedInstruction" } }
    val event = emitter.events.single { it.key == "onExecuteAdvancedInstruction" }.value as ReadableMap
    assertEquals("from-js-7", event.getString("id"))
    assertEquals("""{"started":true}""", event.getString("data"))
  }

  @Test
  fun eventsCarryTheDefaultParametersAndCustomValues() {
    start()
    call("wrapper_registerEventDefaultParameter", """{"name": "user_id", "value": "u-1"}""")
    call("wrapper_registerEventDefaultParameter", """{"name": "vip", "value": true}""")
    call("wrapper_registerCustomValue", """{"name": "tier", "value": "gold"}""")
    call("wrapper_sendEvent", """{"eventName": "trip_saved", "eventData": {"nights": 3}}""")
    call("wrapper_sendEvent", """{"eventName": "note", "eventDataString": "hello"}""")

    // Default parameters are merged into event_data beside the event's own fields, and custom
    // values go to a separate custom object. eventDataString arrives as a plain string in
    // event_data.
    val trip = data("event") { it.optString("event_name") == "trip_saved" }
    val eventData = trip.getJSONObject("event_data")
    assertEquals(3, eventData.getInt("nights"))
    assertEquals("u-1", eventData.getString("user_id"))
    assertEquals(true, eventData.getBoolean("vip"))
    assertEquals("gold", trip.getJSONObject("custom").getString("tier"))
    assertEquals("hello", data("event") { it.optString("event_name") == "note" }.get("event_data").toString())
  }

  @Test
  fun identityLinksRideInTheInstallThenGoAlone() {
    server.config.put("privacy", JSONObject("""{"deny_identity_links": ["secret"]}"""))
    // Links registered before start are expected in the install, apart from the one the deny list
    // names. A link registered afterwards is expected in its own identityLink payload.
    call("wrapper_registerIdentityLink", """{"name": "login", "value": "anna"}""")
    call("wrapper_registerIdentityLink", """{"name": "secret", "value": "s-1"}""")
    val install = start()
    assertEquals("anna", install.getJSONObject("data").getJSONObject("identity_link").getString("login"))
    assertFalse(install.getJSONObject("data").getJSONObject("identity_link").has("secret"))
    call("wrapper_registerIdentityLink", """{"name": "member", "value": "m-9"}""")
    assertEquals("m-9", data("identityLink").getJSONObject("identity_link").getString("member"))
  }

  @Test
  fun activeStateMakesSessionsAndAChangedWatchedValueAnUpdate() {
    start()
    call("state_active", "true")
    call("state_active", "false")
    await { server.payloads("session").size == 2 }
    // Each active-state change yields one session payload, true then false in call order.
    assertEquals(listOf(true, false), server.payloads("session").map { it.getJSONObject("data").getBoolean("state_active") })

    // A stored watched value that differs from the device's makes the next activation send an
    // update carrying the device's own os_version.
    call("install_watched_values", """{"os_version": "Android 1"}""")
    call("state_active", "true")
    assertTrue(data("update").getString("os_version") != "Android 1")
  }

  @Test
  fun consentAndSleepHoldTheQueuesBack() {
    server.config.put("privacy", JSONObject("""{"intelligent_consent": {"gdpr_enabled": true, "gdpr_applies": true}}"""))
    start()
    call("wrapper_sendEvent", """{"eventName": "before_consent"}""")
    // A fixed sleep is used instead of await, to show that nothing was sent in that window. The
    // event must wait until consent is granted.
    Thread.sleep(300)
    assertTrue(server.payloads("event").isEmpty())
    call("wrapper_setIntelligentConsentGranted", """{"granted": true}""")
    data("event") { it.optString("event_name") == "before_consent" }

    // Sleep holds events back the same way, and clearing it releases the queued one.
    call("wrapper_setSleep", """{"enabled": true}""")
    call("wrapper_sendEvent", """{"eventName": "asleep"}""")
    Thread.sleep(300)
    assertTrue(server.payloads("event").none { it.getJSONObject("data").optString("event_name") == "asleep" })
    call("wrapper_setSleep", """{"enabled": false}""")
    data("event") { it.optString("event_name") == "asleep" }

    // Declining where consent applies resets the device: a new install id, its install sent again.
    call("wrapper_setIntelligentConsentGranted", """{"granted": false}""")
    await { server.payloads("install").size == 2 }
    val (first, second) = server.payloads("install").map { it.getString("kochava_device_id") }
    assertTrue(first != second)
  }

  @Test
  fun privacyProfilesAndLimitAdTrackingShapeLaterPayloads() {
    // crm is the one custom id this config allows, and the first event must carry it.
    server.config.put("privacy", JSONObject("""{"allow_custom_ids": ["crm"]}"""))
    start()
    call("wrapper_registerCustomDeviceIdentifier", """{"name": "crm", "value": "c-1"}""")
    call("wrapper_registerCustomValue", """{"name": "tier", "value": "gold"}""")
    // The profile names the custom key but changes nothing until it is enabled. The first event
    // still carries custom, and the second, sent after enabling, must not.
    call("wrapper_registerPrivacyProfile", """{"name": "no_tier", "keys": ["custom"]}""")
    call("wrapper_setAppLimitAdTracking", """{"enabled": true}""")
    call("wrapper_sendEvent", """{"eventName": "first"}""")
    val first = data("event") { it.optString("event_name") == "first" }
    assertEquals("c-1", first.getJSONObject("custom_id").getString("crm"))
    assertEquals(true, first.getBoolean("app_limit_tracking"))
    assertEquals("gold", first.getJSONObject("custom").getString("tier"))

    call("wrapper_setPrivacyProfileEnabled", """{"name": "no_tier", "enabled": true}""")
    call("wrapper_sendEvent", """{"eventName": "second"}""")
    assertTrue(!data("event") { it.optString("event_name") == "second" }.has("custom"))
  }

  @Test
  fun listenersGetTheConfigAttributionAndInstallId() {
    server.attribution = JSONObject("""{"attribution": {"network": "camper-ads"}}""")
    // The config listener is registered under callback id config-1 before start, so its report
    // comes through the emitter.
    call("wrapper_setConfigCompletedListener", "", "config-1")
    val install = start()
    await { emitter.events.any { it.key == "onExecuteAdvancedInstruction" } }
    // The first emitted event is read as the config listener's report.
    val config = JSONObject((emitter.events.first().value as ReadableMap).getString("data")!!)
    assertEquals(false, config.getJSONObject("config").getBoolean("consentGdprApplies"))

    val attribution = JSONObject(call("wrapper_retrieveInstallAttribution", "", "standard") as String).getJSONObject("installAttribution")
    assertEquals(true, attribution.getBoolean("attributed"))
    assertEquals("camper-ads", attribution.getJSONObject("raw").getJSONObject("attribution").getString("network"))
    val installId = JSONObject(call("wrapper_retrieveInstallId", "", "standard") as String).getString("installId")
    // The install id the module reports must equal the device id sent in the install.
    assertEquals(install.getString("kochava_device_id"), installId)
  }

  @Test
  fun aSmartlinkIsResolvedAndItsClickSent() {
    server.smartlinks["https://camper.link/zeeland"] = "camperapp://package/5"
    start()
    // The server resolves this smartlink to its destination, and processing it must also send one
    // click payload.
    val result = JSONObject(call("wrapper_processDeeplink", """{"path": "https://camper.link/zeeland"}""", "standard") as String)
    assertEquals("camperapp://package/5", result.getJSONObject("deeplink").getString("destination"))
    await { server.payloads("click").isNotEmpty() }
    assertTrue(server.payloads("click").single().getString("device").startsWith("KA"))
  }

  @Test
  fun shutdownStopsTheSdkAndTheLogLevelIsKept() {
    start()
    call("wrapper_setLogLevel", """{"logLevel": "trace"}""")
    // trace is expected to map to Android's VERBOSE level, read directly from the SDK logger's
    // singleton.
    assertEquals(android.util.Log.VERBOSE, com.kochava.measurement.base.log.internal.Logger.getInstance().logLevel)
    // Shut down here with deleteData false, getStarted must then report false.
    call("wrapper_shutdown", """{"deleteData": false}""")
    assertEquals("""{"started":false}""", call("wrapper_getStarted", "", "standard"))
  }

  @Test
  fun wrappedLinksAreUnwrappedAndDeferredDeeplinksComeFromConfigOrAttribution() {
    server.smartlinks["https://camper.link/zeeland"] = "camperapp://package/5"
    // The server redirects this path to the smartlink. A link on a registered wrapper domain is
    // therefore followed first, and the smartlink it leads to is then resolved.
    server.redirects["/wrap/mail-1"] = "https://camper.link/zeeland"
    call("wrapper_augmentDeferredDeeplinkPrefetch", """{"name": "utm_source", "value": "mail"}""")
    server.config.put("deeplinks", JSONObject("""{"deferred_prefetch": {"match": true, "deeplink": {"destination": "camperapp://welcome"}}}"""))
    val install = start()
    assertEquals("mail", install.getJSONObject("data").getJSONObject("deeplinks_augmentation").getString("utm_source"))

    call("wrapper_registerDeeplinkWrapperDomain", """{"domain": "127.0.0.1"}""")
    val unwrapped = JSONObject(call("wrapper_processDeeplink", """{"path": "${server.url}/wrap/mail-1"}""", "standard") as String)
    assertEquals("camperapp://package/5", unwrapped.getJSONObject("deeplink").getString("destination"))

    // An empty path asks for the deferred deeplink, which here comes from the config's
    // deferred_prefetch entry.
    val deferred = JSONObject(call("wrapper_processDeeplink", """{"path": ""}""", "standard") as String)
    assertEquals("camperapp://welcome", deferred.getJSONObject("deeplink").getString("destination"))
  }

  @Test
  fun aDeferredDeeplinkFromAttributionAndATypedEvent() {
    server.attribution = JSONObject("""{"deferred_deeplink": {"destination": "camperapp://from-ad"}}""")
    start()
    // With no deeplinks block in the config, the deferred deeplink is expected from the
    // attribution answer instead.
    val deferred = JSONObject(call("wrapper_processDeeplink", """{"path": "", "timeout": 10}""", "standard") as String)
    assertEquals("camperapp://from-ad", deferred.getJSONObject("deeplink").getString("destination"))

    // An event built with the SDK's own builder reaches the server like a wrapper_sendEvent one,
    // with price and user id in event_data.
    com.kochava.measurement.base.events.Event.buildWithEventName("purchase").setPrice(9.5).setUserId("u-2").send()
    val purchase = data("event") { it.optString("event_name") == "purchase" }.getJSONObject("event_data")
    assertEquals(9.5, purchase.getDouble("price"), 0.0)
    assertEquals("u-2", purchase.getString("user_id"))
  }

  @Test
  fun aFailedSendIsRetriedAndQueuedEventsKeepTheirOrder() {
    start()
    // The event endpoint is pointed at an address the server does not serve, so sends fail while
    // this override is in place.
    val deadEnd = JSONObject().put("id", "event").put("url", "http://127.0.0.1:1/track")
    call("networking_url_overrides", org.json.JSONArray(server.urlOverrides()).put(0, deadEnd).toString())
    call("wrapper_sendEvent", """{"eventName": "one"}""")
    call("wrapper_sendEvent", """{"eventName": "two"}""")
    Thread.sleep(500)
    assertTrue(server.payloads("event").isEmpty())
    call("networking_url_overrides", server.urlOverrides())
    // Restoring the overrides lets the retries through, and both events must arrive in the order
    // they were sent.
    await { server.payloads("event").size == 2 }
    assertEquals(listOf("one", "two"), server.payloads("event").map { it.getJSONObject("data").getString("event_name") })
  }
}
