/*
 * Drives the offline module of the started app against a local package server, which serves files
 * from a temporary folder and is built with a token. Each package is a folder with tile and photo
 * zips and two JSON files. Downloads report through device events, which the tests poll while
 * running the main looper; results are read back through promise calls and directly from the
 * offline SQLite database. The tests cover a full download, listing and delete, failures that
 * leave no data behind, cancelling a stalled download, and the choice between phone and SD card
 * storage.
 */
package nl.taltenor.camperplaats.react.modules.offline

import android.app.AlertDialog
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sun.net.httpserver.HttpServer
import nl.taltenor.camperplaats.Start
import nl.taltenor.camperplaats.data.network.MoshiAdapter
import nl.taltenor.camperplaats.data.network.response.GeolocationsResponseItem
import nl.taltenor.camperplaats.data.network.response.PoisResponseItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import packageserver.PackageServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class OfflineBridgeModuleTest {
  /**
   * The folder is created at construction, so each test instance has its own package files.
   */
  private val files = TemporaryFolder().apply { create() }
  /**
   * TOKEN is the same value each downloadPackage call passes.
   */
  private val server = PackageServer(files.root, TOKEN)
  private lateinit var offline: OfflineBridgeModule
  private lateinit var emitter: RCTDeviceEventEmitter

  @Before
  fun startApp() {
    // Each test has its own application, so WorkManager starts again from its configuration.
    WorkManagerImpl.setDelegate(null)
    // The delegate and the static default instance are both cleared, the latter by reflection, so
    // getInstance below builds a fresh instance.
    WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    // WorkManager is set up for this test's application before the app is launched.
    WorkManager.getInstance(RuntimeEnvironment.getApplication())
    val context = Start.launch().reactActivityDelegate.currentReactContext!!
    offline = context.getNativeModule("OfflineModule") as OfflineBridgeModule
    // awaitEvent and eventNames read the events recorded by this emitter.
    emitter = context.getJSModule(RCTDeviceEventEmitter::class.java)
  }

  @After
  fun stopServer() = server.close()

  @Test
  fun downloadListAndDeleteAPackage() {
    makePackage(3)
    // A date that does not parse stops at the module's catch, and the next download goes on.
    offline.downloadPackage(packageMap(3).apply { putString("date", "1 May 2024") }, TOKEN)
    // Exactly one log under the downloadPackage tag is expected, and no event at all.
    assertTrue(ShadowLog.getLogsForTag("downloadPackage").single().msg.startsWith("Cannot parse package"))
    assertTrue(eventNames().isEmpty())
    // This is the same package with the valid, offset-carrying date from packageMap.
    offline.downloadPackage(packageMap(3), TOKEN)

    // The success event carries the package id and the tiles and photos directories.
    val success = awaitEvent("onDownloadSuccess") as ReadableMap
    assertEquals(3, success.getInt("packageId"))
    assertTrue(eventNames().contains("onDownloadProgressUpdate"))
    val tilesDir = File(success.getString("tilesDir")!!)
    // The entry paths written by makePackage are unpacked under those directories.
    assertTrue(File(tilesDir, "0/0/0.png").isFile)
    assertTrue(File(success.getString("photosDir")!!, "7.jpg").isFile)

    val listed = call { offline.getDownloadedPackages(it) } as ReadableArray
    assertEquals(1, listed.size())
    assertEquals("Zeeland", listed.getMap(0)!!.getString("name"))
    // lastUpdated is the date string exactly as it was passed in.
    assertEquals("2024-05-01T10:00+02:00", listed.getMap(0)!!.getString("lastUpdated"))
    assertEquals("3.3,51.2,4.3,51.8", listed.getMap(0)!!.getString("boundingBox"))

    val moshi = Moshi.Builder().add(MoshiAdapter()).addLast(KotlinJsonAdapterFactory()).build()
    // Each stored row is parsed with the app's adapter setup. "anna", EUR and 2024 match the POIS
    // constant, so the stored JSON keeps the nested reviews and prices.
    val poi = moshi.adapter(PoisResponseItem::class.java).fromJson(rows("SELECT json FROM pois WHERE package_id = 3").single())!!
    assertEquals("anna", poi.reviews!![0]!!.user!!.screenName)
    assertEquals("EUR", poi.prices[0].currency)
    assertEquals(2024, poi.prices[0].startDate.year)
    val place = moshi.adapter(GeolocationsResponseItem::class.java).fromJson(rows("SELECT json FROM geolocations").single())!!
    assertEquals("nl", place.parents[0].id)
    // 52.37 is the lat from GEOLOCATIONS, which lists lon first, so the fields are matched by name
    // and not by position.
    assertEquals(52.37, place.location.lat, 0.0)

    // The package stays on the phone when the SD card is chosen afterwards, and is deleted there.
    assertEquals("SdCard", chooseSdCard())
    // The delete resolves true and removes both directories, even though the preference changed
    // after the download.
    assertEquals(true, call { offline.deletePackage(3.0, it) })
    assertFalse(tilesDir.exists())
    assertFalse(File(success.getString("photosDir")!!).exists())
    assertEquals(0, (call { offline.getDownloadedPackages(it) } as ReadableArray).size())
    // Both tables are emptied for this package.
    assertTrue(rows("SELECT id FROM pois UNION ALL SELECT id FROM geolocations").isEmpty())
  }

  @Test
  fun aMissingZipOrABadPoiFileFailsTheDownloadAndLeavesNothing() {
    makePackage(4)
    // Without photos.zip the download fails with the error "Failed".
    File(files.root, "4/photos.zip").delete()
    offline.downloadPackage(packageMap(4), TOKEN)
    assertEquals("Failed", (awaitEvent("onDownloadError") as ReadableMap).getString("error"))

    // This poi has no location, which the adapter rejects, as ResponseAdaptersTest shows.
    makePackage(5, pois = """[{"id": 8, "name": "No place", "description": null, "type": "camperplace"}]""")
    offline.downloadPackage(packageMap(5), TOKEN)
    // skip = 1 passes over the error event still recorded from package 4.
    val error = awaitEvent("onDownloadError", skip = 1) as ReadableMap
    assertEquals(5, error.getInt("packageId"))
    assertEquals(0, (call { offline.getDownloadedPackages(it) } as ReadableArray).size())
    assertTrue(rows("SELECT id FROM pois UNION ALL SELECT id FROM geolocations").isEmpty())
    // The tiles folder of the failed package is not left behind either.
    assertFalse(File(RuntimeEnvironment.getApplication().filesDir, "offline/tiles/5").exists())

    // A clean that fails is reported.
    SQLiteDatabase.openDatabase(offline.constants["offlineDbPath"]!!, null, 0).use { it.execSQL("DROP TABLE pois") }
    // With pois dropped, the delete cannot clean up, so its promise resolves false.
    assertEquals(false, call { offline.deletePackage(5.0, it) })
  }

  @Test
  fun cancelStopsARunningDownload() {
    // A second server announces 1 000 000 bytes and then waits, which holds the tiles download
    // open.
    val stalled = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val release = CountDownLatch(1)
    stalled.createContext("/") { exchange ->
      exchange.sendResponseHeaders(200, 1_000_000)
      // Waits at most 10 seconds; the finally block releases the latch so that stop is not held
      // up.
      release.await(10, TimeUnit.SECONDS)
      exchange.close()
    }
    stalled.start()
    try {
      // Only the tiles URL points at the stalled server; the other files come from the package
      // server.
      offline.downloadPackage(packageMap(6).apply { putString("tilesUrl", "http://127.0.0.1:${stalled.address.port}/6/tiles.zip") }, TOKEN)
      // Waits for a progress update whose first entry is in state Downloading, so the cancel hits
      // a running download.
      awaitEvent("onDownloadProgressUpdate") { (it as ReadableArray).getMap(0)!!.getString("state") == "Downloading" }
      offline.cancelDownload(6.0)
      // A cancel is reported as an error event with the error "Cancelled".
      assertEquals("Cancelled", (awaitEvent("onDownloadError") as ReadableMap).getString("error"))
    } finally {
      release.countDown()
      stalled.stop(0)
    }
  }

  @Test
  fun storageChoiceAndConstants() {
    // Without a removable medium the preference is Internal and there is no additional option.
    assertEquals("Internal", call { offline.getStoragePreference(it) })
    assertEquals(false, call { offline.hasAdditionalStorageOption(it) })

    assertEquals("SdCard", chooseSdCard())
    assertEquals(true, call { offline.hasAdditionalStorageOption(it) })
    val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    // The dialog lists phone storage first, so item 1 in chooseSdCard is the SD card.
    assertEquals(listOf("Phone storage", "SD card"), shadowOf(dialog).items.map { it.toString() })
    assertEquals("SdCard", call { offline.getStoragePreference(it) })

    assertTrue(offline.constants["offlineDbPath"]!!.endsWith("camper-offline.db"))
  }

  /** Gives the device an SD card, the removable medium beside the phone's own, and picks it in the storage dialog. */
  private fun chooseSdCard(): Any? {
    // Marks the first external files directory as removable.
    ShadowEnvironment.setExternalStorageRemovable(RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0], true)
    val chosen = Promise()
    offline.requestStoragePreferenceChange(chosen)
    // Runs the main looper so that the dialog is shown before an item is clicked.
    shadowOf(Looper.getMainLooper()).idle()
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
    // The promise is resolved by the click in the dialog.
    return chosen.value
  }

  /**
   * Builds the folder that the package server serves under the id; pois can be replaced to make
   * the POI file invalid.
   */
  private fun makePackage(id: Int, pois: String = POIS) {
    val dir = File(files.root, "$id").apply { mkdirs() }
    zip(File(dir, "tiles.zip"), "0/0/0.png")
    zip(File(dir, "photos.zip"), "7.jpg")
    File(dir, "geo.json").writeText(GEOLOCATIONS)
    File(dir, "pois.json").writeText(pois)
  }

  private fun zip(file: File, entry: String) = ZipOutputStream(file.outputStream()).use {
    it.putNextEntry(ZipEntry(entry))
    // Each zip entry holds 4096 bytes from index.toByte(), so there is real content to unpack.
    it.write(ByteArray(4096) { index -> index.toByte() })
    it.closeEntry()
  }

  /**
   * Default package fields; each URL points at a file that makePackage writes for the same id.
   */
  private fun packageMap(id: Int) = Arguments.createMap().apply {
    putInt("id", id)
    putString("name", "Zeeland")
    putString("date", "2024-05-01T10:00+02:00")
    putString("geoUrl", server.url("$id/geo.json"))
    putString("potUrl", server.url("$id/pois.json"))
    putString("tilesUrl", server.url("$id/tiles.zip"))
    putString("photosUrl", server.url("$id/photos.zip"))
    putString("boundingBox", "3.3,51.2,4.3,51.8")
  }

  /**
   * Event names in the order the emitter recorded them.
   */
  private fun eventNames() = emitter.events.map { it.key }

  /** Waits, as the UI thread runs, for the event [name] (after [skip] earlier ones) that [matches]; returns its data. */
  private fun awaitEvent(name: String, skip: Int = 0, matches: (Any?) -> Boolean = { true }): Any? {
    // Up to 1000 rounds with 20 ms pauses, about 20 seconds, before failing.
    repeat(1000) {
      shadowOf(Looper.getMainLooper()).idle()
      // Matching events are taken in the order they were recorded, after dropping the first skip
      // of them.
      emitter.events.filter { it.key == name && matches(it.value) }.drop(skip).firstOrNull()?.let { return it.value }
      Thread.sleep(20)
    }
    throw AssertionError("no $name in ${eventNames()}")
  }

  /** Calls a module method from a JS thread and waits for its promise. */
  private fun call(method: (Promise) -> Unit): Any? {
    val promise = Promise()
    // The method runs on its own thread and is joined; the promise may still be settled later on
    // the main thread, which the loop below runs.
    thread { method(promise) }.join()
    // Up to 500 rounds, each running the main looper and then waiting briefly for the promise.
    repeat(500) {
      shadowOf(Looper.getMainLooper()).idle()
      if (promise.await(20)) return promise.value
    }
    throw AssertionError("the promise was not settled")
  }

  /** Reads the offline database as JS does, from the path in the module's constants. */
  private fun rows(sql: String): List<String> =
    SQLiteDatabase.openDatabase(offline.constants["offlineDbPath"]!!, null, SQLiteDatabase.OPEN_READONLY).use { db ->
      db.rawQuery(sql, null).use { cursor -> List(cursor.count) { cursor.moveToNext(); cursor.getString(0) } }
    }

  private companion object {
    const val TOKEN = "js-token"
    const val GEOLOCATIONS = """[{"id": "nl-zl", "name": "Zeeland", "type": "province",
      "modifiedDate": "2024-03-01T10:00:00+01:00", "location": {"lon": 4.9, "lat": 52.37},
      "parents": [{"id": "nl", "type": "country"}]}]"""
    /**
     * The POIS data include a null entry in amenities and prices with UTC offsets.
     */
    const val POIS = """[{"id": 7, "name": "Camperplaats Zee", "description": null, "type": "camperplace",
      "modifiedDate": "2024-02-02T08:00:00+01:00", "location": {"lat": 51.5, "lon": 3.6},
      "reviews": [{"id": 1, "rating": 4.5, "user": {"screenName": "anna"}}],
      "prices": [{"totalPrice": 12.5, "startDate": "2024-04-01T00:00:00+02:00",
        "endDate": "2024-10-01T00:00:00+02:00", "currency": "EUR"}],
      "amenities": [{"name": "water"}, null]}]"""
  }
}
