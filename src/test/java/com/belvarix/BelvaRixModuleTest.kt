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
    val context = Start.launch().reactActivityDelegate.currentReactContext!!
    belvaRix = context.getNativeModule("BelvaRix") as BelvaRixModule
    emitter = context.getJSModule(RCTDeviceEventEmitter::class.java)
  }

  @After
  fun shutDown() {
    call("wrapper_shutdown", """{"deleteData": true}""")
    server.close()
  }

  /** Calls the module from a JS thread, as React Native does, and waits for the promise. */
  private fun call(name: String, value: String, callbackId: String? = null): Any? {
    val promise = Promise()
    thread { belvaRix.executeAdvancedInstruction(name, value, callbackId, promise) }.join()
    await { promise.await(1) }
    return promise.value
  }

  private fun await(condition: () -> Boolean) {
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
    await { server.payloads("install").isNotEmpty() }
    return server.payloads("install").single()
  }

  private fun data(action: String, match: (JSONObject) -> Boolean = { true }): JSONObject {
    await { server.payloads(action).any { match(it.getJSONObject("data")) } }
    return server.payloads(action).map { it.getJSONObject("data") }.first(match)
  }

  @Test
  fun startFetchesTheConfigThenSendsTheInstallAndThePromisesSettleAsDocumented() {
    assertEquals("", call("networking_url_overrides", server.urlOverrides()))
    assertEquals("", call("wrapper_start", """{"appGuid": "kocamper-test"}"""))

    await { server.payloads("install").isNotEmpty() }
    assertEquals(listOf("init", "install"), server.payloads.map { it.first }.filter { it == "init" || it == "install" }.distinct())
    val install = server.payloads("install").single()
    assertEquals("kocamper-test", install.getString("kochava_app_id"))
    assertTrue(install.getString("kochava_device_id").startsWith("KA"))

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
    call("wrapper_registerIdentityLink", """{"name": "login", "value": "anna"}""")
    val install = start()
    assertEquals("anna", install.getJSONObject("data").getJSONObject("identity_link").getString("login"))
    call("wrapper_registerIdentityLink", """{"name": "member", "value": "m-9"}""")
    assertEquals("m-9", data("identityLink").getJSONObject("identity_link").getString("member"))
  }

  @Test
  fun activeStateMakesSessionsAndAChangedWatchedValueAnUpdate() {
    start()
    call("state_active", "true")
    call("state_active", "false")
    await { server.payloads("session").size == 2 }
    assertEquals(listOf(true, false), server.payloads("session").map { it.getJSONObject("data").getBoolean("state_active") })

    call("install_watched_values", """{"os_version": "Android 1"}""")
    call("state_active", "true")
    assertTrue(data("update").getString("os_version") != "Android 1")
  }
}
