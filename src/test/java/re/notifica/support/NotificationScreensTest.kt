/*
 * Runs the notification library's screens and service manager under Robolectric with Play services
 * shadowed as available, against a local push API server whose device registrations the tests
 * count. Before each test the library is launched and pointed at that server. Notifications are
 * opened by starting the host activity with an intent that carries a notification built from JSON.
 * The tests cover the Play services error dialog and its result, HTML and image content, the
 * actions dialog, the default action handler's error, and device registration with and without a
 * token; a second class covers Play services being missing.
 */
package re.notifica.support

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import pushapi.PushApiServer
import re.notifica.Notificare
import re.notifica.NotificareCallback
import re.notifica.NotificareError
import re.notifica.model.NotificareNotification
import re.notifica.model.NotificarePendingResult
import re.notifica.service.gms.ServiceManagerImpl
import re.notifica.ui.NotificationAction

/** What Play services say on this device: here they are up to date. */
@Implements(GoogleApiAvailability::class)
class PlayServicesAvailable {
  /**
   * Every call reports Play services as present and up to date.
   */
  @Implementation
  fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}

/**
 * instrumentedPackages lets the shadow reach the Play services class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesAvailable::class], instrumentedPackages = ["com.google.android.gms.common"])
class NotificationScreensTest {
  private val server = PushApiServer()

  @Before
  fun launchLibrary() {
    Notificare.shared().launch(RuntimeEnvironment.getApplication())
    Notificare.shared().properties.setProperty("pushApiBaseUrl", server.url)
    // Each test starts with no device ID set.
    Notificare.shared().setDeviceId(null)
  }

  @After
  fun stopServer() = server.close()

  @Test
  fun theBaseActivityShowsTheErrorDialogAndHandsTheResultBack() {
    val activity = Robolectric.buildActivity(NotificationHostActivity::class.java).setup().get()
    Notificare.shared().enableNotifications()
    // Enabling notifications registers the device once.
    awaitUntil { server.devices.size == 1 }

    // 9000 is the request code the update activity is expected to be started with.
    Notificare.shared().onServiceError(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, 9000)
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    assertTrue(dialog.isShowing)
    // The user goes to update Play services and comes back without doing it.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    // The positive button starts an activity for result with request code 9000.
    val update = shadowOf(activity).nextStartedActivityForResult
    assertEquals(9000, update.requestCode)
    shadowOf(activity).receiveResult(update.intent, Activity.RESULT_CANCELED, null)
    // The cancelled result leads to a second registration.
    awaitUntil { server.devices.size == 2 }
  }

  @Test
  fun anIntentWithANotificationOpensIt() {
    // The HTML link carries notificareOpenAction=Call.
    val html = open(notification("re.notifica.notification.WebView", "re.notifica.content.HTML",
      "\"<a href='https://example.invalid/?notificareOpenAction=Call'>Call</a>\""))
    val webView = views(html).filterIsInstance<WebView>().single()
    assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("notificareOpenAction"))
    // The host is told it can hide its actions menu when the HTML content is shown.
    assertTrue(html.actionsMenuHidden)
    // Loading the link is turned into the action labelled Call and reported to the host.
    shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://example.invalid/?notificareOpenAction=Call")
    assertEquals(listOf("Call"), html.clickedActions)

    // The image URL is served by the push API server.
    val image = open(notification("re.notifica.notification.Image", "re.notifica.content.Image",
      "\"${server.url}/pass/barcode/qr/hello\""))
    val imageView = views(image).filterIsInstance<ImageView>().single()
    // The image loads asynchronously, so the test waits until a drawable is set.
    awaitUntil { imageView.drawable != null }
  }

  @Test
  fun anOpenActionsLinkShowsTheActionDialogWhosePickReachesTheHost() {
    val html = open(notification("re.notifica.notification.WebView", "re.notifica.content.HTML",
      "\"<a href='?notificareOpenActions=1'>Actions</a>\""))
    assertTrue(html.actionsMenuHidden)
    val webView = views(html).filterIsInstance<WebView>().single()
    fun openActions(): AlertDialog {
      // Each call loads the actions link again and runs the looper, so that the dialog is shown.
      shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "x-data:/base?notificareOpenActions=1")
      shadowOf(Looper.getMainLooper()).idle()
      return ShadowDialog.getLatestDialog() as AlertDialog
    }

    var dialog = openActions()
    // The list holds the notification's action labels in their JSON order.
    assertEquals(listOf("Call", "Open app"), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() })
    // Picking item 1 reports "Open app" to the host.
    shadowOf(dialog.listView).performItemClick(1)
    assertEquals(listOf("Open app"), html.clickedActions)
    // The neutral and negative buttons close the dialog without reporting an action.
    for (button in listOf(AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE)) {
      dialog = openActions()
      dialog.getButton(button).performClick()
      shadowOf(Looper.getMainLooper()).idle()
      assertFalse(dialog.isShowing)
    }
    assertEquals(listOf("Open app"), html.clickedActions)
    // No activity was started by any of these choices.
    assertEquals(null, shadowOf(html).nextStartedActivity)
  }

  @Test
  fun theDefaultActionHandlerReportsItsError() {
    // The notification's first action is the Telephone one.
    val notification = NotificareNotification(JSONObject(notification("re.notifica.notification.Alert", "x", "\"\"")))
    var error: NotificareError? = null
    val handled = NotificationAction(RuntimeEnvironment.getApplication(), notification, notification.actions[0])
      .handleAction(object : NotificareCallback<NotificarePendingResult> {
        override fun onSuccess(result: NotificarePendingResult) {}
        override fun onError(reason: NotificareError) { error = reason }
      })
    // handleAction returns false and passes the error to the callback.
    assertFalse(handled)
    assertEquals("unimplemented action handler", error!!.message)
  }

  @Test
  fun theServiceManagerAnswersForPlayServicesAndRegistersTheDevice() {
    val manager = ServiceManagerImpl(RuntimeEnvironment.getApplication())
    // With Play services available, the service type is 1 and the transport GCM.
    assertEquals(1, manager.serviceType)
    assertEquals("GCM", manager.transport)
    // SERVICE_MISSING counts as user-recoverable, and getErrorString gives the constant's name.
    assertTrue(manager.isUserRecoverableError(ConnectionResult.SERVICE_MISSING))
    assertEquals("SERVICE_MISSING", manager.getErrorString(ConnectionResult.SERVICE_MISSING))

    // Firebase gives no token here, so the device registers without one.
    manager.registerDeviceToken()
    awaitUntil { server.devices.size == 1 }
    // The registration body has a null deviceID.
    assertTrue(JSONObject(server.devices[0]).isNull("deviceID"))
    Notificare.shared().setDeviceId("token-1")
    Notificare.shared().registerDeviceToken()
    awaitUntil { server.devices.size == 2 }
    // After an id is set, the second registration carries it.
    assertEquals("token-1", JSONObject(server.devices[1]).getString("deviceID"))
  }

  private fun open(notification: String): NotificationHostActivity {
    // The notification travels in the intent under the library's opened action, which the host
    // hands to the base activity in onCreate.
    val intent = Intent(RuntimeEnvironment.getApplication(), NotificationHostActivity::class.java)
      .setAction("re.notifica.intent.action.NotificationOpened")
      .putExtra("re.notifica.intent.extra.Notification", NotificareNotification(JSONObject(notification)))
    return Robolectric.buildActivity(NotificationHostActivity::class.java, intent).setup().get()
  }

  private fun views(activity: Activity): List<View> {
    // Collects the view and all its descendants, depth first.
    fun all(view: View): List<View> = listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()
    return all(activity.window.decorView)
  }

  private fun awaitUntil(condition: () -> Boolean) {
    // Up to 1000 rounds with 10 ms pauses before failing.
    repeat(1000) {
      shadowOf(Looper.getMainLooper()).idle()
      if (condition()) return
      Thread.sleep(10)
    }
    throw AssertionError("timed out")
  }

  /**
   * data is inserted raw, so callers pass it already quoted as a JSON string; every notification
   * has the Call and Open app actions.
   */
  private fun notification(type: String, contentType: String, data: String) = """{"_id": "n-1", "type": "$type",
    "message": "Hello", "content": [{"type": "$contentType", "data": $data}],
    "actions": [{"type": "re.notifica.action.Telephone", "label": "Call"}, {"type": "re.notifica.action.App", "label": "Open app"}]}"""
}

/** Here, as on a device without them, Play services are missing. */
@RunWith(RobolectricTestRunner::class)
class WithoutPlayServicesTest {
  /**
   * Without the shadow, creating the service manager throws, and a service error shows no dialog.
   */
  @Test
  fun thereIsNoServiceManagerAndAServiceErrorShowsNoDialog() {
    val context = RuntimeEnvironment.getApplication()
    assertEquals("Google Play Services not available",
      org.junit.Assert.assertThrows(IllegalStateException::class.java) { ServiceManagerImpl(context) }.message)
    Notificare.shared().launch(context)
    Robolectric.buildActivity(NotificationHostActivity::class.java).setup()
    Notificare.shared().onServiceError(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, 9000)
    // No dialog of any kind was shown.
    assertEquals(null, ShadowDialog.getLatestDialog())
  }
}
