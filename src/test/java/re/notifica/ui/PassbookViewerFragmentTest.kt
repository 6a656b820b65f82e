/*
 * Robolectric tests that run PassbookViewerFragment inside PassbookViewerHostActivity against a
 * local PushApiServer. Before each test the library is launched and pointed at the server, and one
 * pass per style is stored under serial "S-<type>". Each test opens the activity on a
 * "<server>/pass/<serial>" link and polls the main looper through awaitUntil until the fetched
 * pass appears. It then checks what is shown through the visible TextViews of the view tree, the
 * viewer's menu or the WebView's last URL.
 */
package re.notifica.ui

import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ScrollView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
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
import pushapi.PushApiServer
import re.notifica.Notificare
import re.notifica.R
import re.notifica.passbook.Passbook

@RunWith(RobolectricTestRunner::class)
class PassbookViewerFragmentTest {
  /**
   * JUnit makes a new test instance per test method, so each test gets its own server, which
   * stopServer closes afterwards.
   */
  private val server = PushApiServer()

  @Before
  fun launchLibrary() {
    Notificare.shared().launch(RuntimeEnvironment.getApplication())
    Notificare.shared().properties.setProperty("pushApiBaseUrl", server.url)
    // Web pages live under the same server, so legacyModeOffShowsTheWebPage can compare the exact
    // URL that was loaded.
    Notificare.shared().properties.setProperty("webPassBaseUrl", "${server.url}/web-pass")
    // Stores five passes, for example "S-boarding" whose primary text is "AMS".
    STYLES.forEach { (type, primary) -> server.storePass("S-$type", pass(type, primary)) }
  }

  @After
  fun stopServer() = server.close()

  @Test
  fun eachStyleShowsItsFieldsAndBarcode() {
    STYLES.forEach { (type, primary) ->
      val activity = open("S-$type")
      // The fetch and rendering finish asynchronously, so the test waits for the primary text
      // before checking "Gate"/"B12" (header field) and the barcode's alt text.
      awaitUntil { texts(activity).contains(primary) }
      assertTrue(type, texts(activity).containsAll(listOf("Gate", "B12", "S-$type-code")))
      val barcode = activity.findViewById<ImageView>(R.id.barcode)!!
      awaitUntil { barcode.drawable != null }
      val bitmap = (barcode.drawable as BitmapDrawable).bitmap
      // Copies the bitmap's ARGB pixels row by row, with a stride of one width, into a single
      // array that ZXing can read.
      val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
      // Decoding the drawn QR code must give back the exact message, for example "A B+C" for
      // boarding, so characters with a meaning in URLs have to survive unchanged.
      assertEquals(message(type), MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text)

      // The pass is taller than the screen: it scrolls to its barcode text.
      val barcodeText = activity.findViewById<TextView>(R.id.barcodeText)!!
      // Walks up the ancestors to the nearest ScrollView; first() throws if the barcode text is
      // not inside one.
      val scroll = generateSequence(barcodeText.parent) { it.parent }.filterIsInstance<ScrollView>().first()
      // Asks to scroll by the whole content height; ScrollView clamps this to its bottom.
      scroll.scrollTo(0, scroll.getChildAt(0).height)
      shadowOf(Looper.getMainLooper()).idle()
      // The barcode text must have been laid out, the view must actually have scrolled, and part
      // of the text must now be on screen.
      assertTrue(type, barcodeText.height > 0 && scroll.scrollY > 0 && barcodeText.getGlobalVisibleRect(Rect()))
    }
  }

  @Test
  fun theBackShowsItsFieldsAndReturns() {
    val activity = open("S-generic")
    awaitUntil { texts(activity).contains("Generic primary") }
    // A real touch sent through the window, not performClick, so the tap goes through the same
    // dispatch a finger would.
    tap(activity, activity.findViewById(R.id.goToBackFields)!!)
    awaitUntil { texts(activity).contains("No refunds") }
    // The back field "2025-06-01T10:00:00Z" with PKDateStyleMedium is expected to be shown as "Jun
    // 1, 2025".
    assertTrue(texts(activity).contains("Jun 1, 2025"))
    activity.findViewById<View>(R.id.goToFrontFields)!!.performClick()
    awaitUntil { !texts(activity).contains("No refunds") && texts(activity).contains("Generic primary") }
  }

  @Test
  fun addingToTheWalletThenRemoving() {
    var activity = open("S-card")
    awaitUntil { texts(activity).contains("Card primary") }
    var menu = menuOf(activity)
    assertTrue(menu.findItem(R.id.action_add_to_wallet).isVisible)
    assertFalse(menu.findItem(R.id.action_remove_from_wallet).isVisible)
    viewer(activity).onOptionsItemSelected(menu.findItem(R.id.action_add_to_wallet))
    // Adding the pass finishes the activity; the second open then expects only the remove action.
    awaitUntil { activity.isFinishing }

    activity = open("S-card")
    awaitUntil { texts(activity).contains("Card primary") }
    menu = menuOf(activity)
    assertFalse(menu.findItem(R.id.action_add_to_wallet).isVisible)
    assertTrue(menu.findItem(R.id.action_remove_from_wallet).isVisible)
    viewer(activity).onOptionsItemSelected(menu.findItem(R.id.action_remove_from_wallet))
    awaitUntil { activity.isFinishing }
    // The wallet check uses a Passbook built from the same JSON, wrapped under "pass".
    assertFalse(Notificare.shared().passbookManager.isInWallet(Passbook(JSONObject("""{"pass": ${pass("card", "Card primary")}}"""))))

    // A pass whose JSON gives no type is added as well.
    val plain = pass("card", "Card primary").replace(""""passbookType": "card",""", "").replace("S-card", "S-plain")
    // The serial is renamed so the untyped pass is stored apart from S-card; the type key is
    // removed together with its trailing comma, so the JSON stays valid.
    server.storePass("S-plain", plain)
    activity = open("S-plain")
    // Waits on the menu instead of the text, because adding the pass depends on the menu being
    // prepared.
    awaitUntil { menuOf(activity).findItem(R.id.action_add_to_wallet).isVisible }
    viewer(activity).onOptionsItemSelected(menuOf(activity).findItem(R.id.action_add_to_wallet))
    awaitUntil { activity.isFinishing }
    assertTrue(Notificare.shared().passbookManager.isInWallet(Passbook(JSONObject("""{"pass": $plain}"""))))
  }

  @Test
  fun aRecreatedViewerShowsThePassOnce() {
    val controller = launch("S-generic")
    awaitUntil { texts(controller.get()).contains("Generic primary") }
    // Recreation passes saved state, so the host does not add a second viewer; the count of 1
    // checks that the viewer itself does not add its child fragment again.
    controller.recreate()
    awaitUntil { texts(controller.get()).contains("Generic primary") }
    assertEquals(1, viewer(controller.get()).childFragmentManager.fragments.size)
  }

  @Test
  fun anUnknownSerialShowsTheErrorScreen() {
    val activity = open("S-nobody")
    // "S-nobody" was never stored on the server.
    awaitUntil { texts(activity).contains(activity.getString(R.string.notificare_passbook_error_showing_pass)) }
  }

  @Test
  fun legacyModeOffShowsTheWebPage() {
    // Set after launchLibrary has run, so it applies to this test only.
    Notificare.shared().properties.setProperty("passbookLegacyMode", "false")
    val activity = open("S-coupon")
    val webView = awaitView<WebView>(activity)
    awaitUntil { shadowOf(webView).lastLoadedUrl != null }
    // The page URL is built from the pass's application, "app-1".
    assertEquals("${server.url}/web-pass/#/app-1/", shadowOf(webView).lastLoadedUrl)
  }

  private fun open(serial: String) = launch(serial).get()

  /**
   * setup() takes the activity through create, start and resume and makes it visible.
   */
  private fun launch(serial: String) = Robolectric.buildActivity(
    PassbookViewerHostActivity::class.java,
    Intent(RuntimeEnvironment.getApplication(), PassbookViewerHostActivity::class.java).setData(Uri.parse("${server.url}/pass/$serial"))
  ).setup()

  private fun viewer(activity: PassbookViewerHostActivity) =
    activity.supportFragmentManager.findFragmentById(PassbookViewerHostActivity.CONTAINER_ID) as PassbookViewerFragment

  /** The viewer's menu, created and prepared as the action bar does. */
  private fun menuOf(activity: PassbookViewerHostActivity) = PopupMenu(activity, View(activity)).menu.also {
    viewer(activity).onCreateOptionsMenu(it, activity.menuInflater)
    viewer(activity).onPrepareOptionsMenu(it)
  }

  /** A finger's tap on the middle of [view], dispatched to the window as the screen does. */
  private fun tap(activity: PassbookViewerHostActivity, view: View) {
    val location = IntArray(2).also { view.getLocationInWindow(it) }
    // Centre of the view in window coordinates, for example a view at (40, 100) that is 200×50
    // gives (140, 125).
    val x = location[0] + view.width / 2f
    val y = location[1] + view.height / 2f
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
      activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }
  }

  private fun texts(activity: PassbookViewerHostActivity): List<String> =
    views(activity.window.decorView).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

  private fun views(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

  private inline fun <reified T : View> awaitView(activity: PassbookViewerHostActivity): T {
    awaitUntil { views(activity.window.decorView).any { it is T } }
    return views(activity.window.decorView).filterIsInstance<T>().first()
  }

  /** Runs the main thread until [condition] holds, as the fetch and the image loads finish. */
  private fun awaitUntil(condition: () -> Boolean) {
    // Up to 1000 rounds with a 10 ms sleep, so it waits at least 10 s before failing; the sleep
    // gives background work time to post its results.
    repeat(1000) {
      shadowOf(Looper.getMainLooper()).idle()
      if (condition()) return
      Thread.sleep(10)
    }
    throw AssertionError("timed out")
  }

  private companion object {
    /**
     * Each type is paired with the primary text it should show; boarding shows the "from" value.
     */
    val STYLES = listOf("boarding" to "AMS", "coupon" to "Coupon primary", "ticket" to "Ticket primary",
      "generic" to "Generic primary", "card" to "Card primary")

    fun pass(type: String, primary: String): String {
      val primaryFields = if (type == "boarding") """[{"key": "from", "label": "Amsterdam", "value": "AMS"},
        {"key": "to", "label": "Lisbon", "value": "LIS"}]""" else """[{"key": "main", "label": "Main", "value": "$primary"}]"""
      return """{"_id": "p-$type", "application": "app-1", "serial": "S-$type", "passbookType": "$type",
        "date": "2024-05-01T10:00:00.000Z", "data": {"description": "A $type pass",
        "backgroundColor": "rgb(20, 60, 120)", "foregroundColor": "#FFFFFF", "labelColor": "#DDDDDD",
        "headerFields": [{"key": "gate", "label": "Gate", "value": "B12"}], "primaryFields": $primaryFields,
        "secondaryFields": [${(1..12).joinToString { """{"key": "f$it", "label": "Field $it", "value": "Value $it"}""" }}],
        "auxiliaryFields": [{"key": "seat", "label": "Seat", "value": "12A"}],
        "backFields": [{"key": "terms", "label": "Terms", "value": "No refunds"},
          {"key": "valid", "label": "Valid from", "value": "2025-06-01T10:00:00Z", "dateStyle": "PKDateStyleMedium"}],
        "transitType": "PKTransitTypeAir", "barcodes": [{"format": "PKBarcodeFormatQR", "message": "${message(type)}",
        "messageEncoding": "iso-8859-1", "altText": "S-$type-code"}]}}"""
    }

    /** Barcode messages with characters that a URL path gives a meaning. */
    fun message(type: String) = mapOf("boarding" to "A B+C", "ticket" to "ticket#42", "coupon" to "50%off")[type] ?: "S-$type-code"
  }
}
