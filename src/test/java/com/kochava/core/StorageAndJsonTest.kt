/*
 * Exercises the persisted storage and JSON helpers under Robolectric with one shared task manager.
 * The queue test builds a queue twice under the same name to check that entries, their order and
 * the length cap survive a rebuild, and that shutting down with true empties it for the next
 * build. The prefs test does the same for stored JSON values. The JSON test covers serialising,
 * type-converting getters, copying and merging, and the last test checks that the sanitisers
 * return null for rejected input and drop bad entries from arrays and objects.
 */
package com.kochava.core

import com.kochava.core.json.internal.JsonArray
import com.kochava.core.json.internal.JsonElement
import com.kochava.core.json.internal.JsonObject
import com.kochava.core.log.internal.Logger
import com.kochava.core.storage.prefs.internal.StoragePrefs
import com.kochava.core.storage.queue.internal.StorageQueue
import com.kochava.core.storage.queue.internal.StorageQueueChangedAction
import com.kochava.core.task.manager.internal.TaskManager
import com.kochava.core.util.internal.SanitizeUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StorageAndJsonTest {
  private val context = RuntimeEnvironment.getApplication()
  private val taskManager = TaskManager.build()

  @Test
  fun theQueueKeepsItsOrderAcrossARestartAndHonoursItsMaximum() {
    // A maximum length of 2 means the third add is refused and returns false.
    val queue = StorageQueue.buildWithMaxLength(context, taskManager, "test.queue", 2)
    val changes = LinkedBlockingQueue<StorageQueueChangedAction>()
    // Changes are reported through a listener, so the test collects them in a blocking queue and
    // polls with a timeout.
    queue.addQueueChangedListener { _, action -> changes += action }
    assertTrue(queue.add("first"))
    assertTrue(queue.add("second"))
    assertTrue(queue.isMaxLength)
    assertFalse(queue.add("third"))
    // Only the first reported change is checked, and it must be an add.
    assertEquals(StorageQueueChangedAction.Add, changes.poll(1, TimeUnit.SECONDS))

    val restarted = StorageQueue.buildWithMaxLength(context, taskManager, "test.queue", 2)
    assertEquals(2, restarted.length())
    assertEquals("first", restarted.get())
    // Returning null drops an entry and any other value replaces it: "first" is removed and
    // "second" becomes "second!".
    restarted.updateAll { if (it == "first") null else "$it!" }
    assertEquals("second!", restarted.get())
    restarted.remove()
    assertNull(restarted.get())
    // The last add time is still set after the rebuild and the removal.
    assertTrue(restarted.lastAddTimeMillis > 0)

    restarted.add("kept")
    // Shutting down with true clears the stored entries, so a new queue under the same name starts
    // at length 0.
    restarted.shutdown(true)
    assertEquals(0, StorageQueue.buildWithMaxLength(context, taskManager, "test.queue", 2).length())
  }

  @Test
  fun prefsPersistUntilShutDownWithClearData() {
    val prefs = StoragePrefs.build(context, taskManager, "test.prefs")
    prefs.setJsonObject("object", JsonObject.buildWithString("""{"a": 1}"""))
    prefs.setJsonArray("array", JsonArray.buildWithString("[1, 2]", true)!!)
    // A second instance under the same name reads what the first one wrote.
    val reopened = StoragePrefs.build(context, taskManager, "test.prefs")
    assertEquals(1, reopened.getJsonObject("object", true)!!.getInt("a", 0))
    assertEquals(2, reopened.getJsonArray("array", true)!!.length())
    reopened.shutdown(true)
    // After shutdown(true) the key is gone, so the getter falls back to null.
    assertNull(StoragePrefs.build(context, taskManager, "test.prefs").getJsonObject("object", false))
  }

  @Test
  fun jsonRoundTripsAndConversions() {
    val json = JsonObject.build()
    json.setString("name", "café \"quoted\"")
    json.setDouble("number", 1.5)
    json.setJsonElement("flag", JsonElement.fromBoolean(true))
    json.setJsonObject("nested", JsonObject.buildWithString("""{"list": [1, "two"]}"""))
    // A round trip through toString must give an equal object, including the escaped quotes and
    // the non-ASCII character in name.
    val parsed = JsonObject.buildWithString(json.toString())
    assertEquals(json, parsed)
    assertEquals("café \"quoted\"", parsed.getString("name", null))
    assertEquals(true, parsed.getBoolean("flag", null))
    // Getters convert between types: the number 1.5 read as a string gives "1.5", and below, the
    // string "7" read as a long gives 7.
    assertEquals("1.5", parsed.getString("number", null))
    assertEquals(2, parsed.getJsonObject("nested", true)!!.getJsonArray("list", true)!!.length())
    assertTrue(parsed.contains("flag", true))
    assertEquals(7L, JsonObject.buildWithString("""{"n": "7"}""").getLong("n", null))
    assertNull(parsed.getJsonObject("missing", false))
    // Text that is not JSON gives an empty object, while the array text with false as the second
    // argument gives null.
    assertEquals(0, JsonObject.buildWithString("not json").length())
    assertNull(JsonObject.buildWithString("[1]", false))

    // The copy is independent, so changing it leaves parsed untouched.
    val copy = parsed.copy()
    copy.setString("name", "other")
    assertEquals("café \"quoted\"", parsed.getString("name", null))
    // Joining overwrites the existing number key with 2 and adds the new key.
    parsed.join(JsonObject.buildWithString("""{"number": 2, "added": "yes"}"""))
    assertEquals(2.0, parsed.getDouble("number", null)!!, 0.0)
    assertEquals("yes", parsed.getString("added", null))
  }

  @Test
  fun sanitizingRejectsWithNullAndKeepsGoodValues() {
    val logger = Logger.build().buildClassLogger("Test", "Sanitize")
    // With a maximum of 5, "ok" passes and the 7-character "toolong" is refused.
    assertEquals("ok", SanitizeUtil.sanitizeStringParameter("ok", 5, false, logger, "m", "p"))
    assertNull(SanitizeUtil.sanitizeStringParameter("toolong", 5, false, logger, "m", "p"))
    // With these arguments a string of only spaces is refused.
    assertNull(SanitizeUtil.sanitizeStringParameter("  ", -1, true, logger, "m", "p"))
    assertNull(SanitizeUtil.sanitizeDoubleParameter(Double.NaN, false, logger, "m", "p"))
    assertNull(SanitizeUtil.sanitizeUriParameter(android.net.Uri.parse("no scheme"), false, logger, "m", "p"))
    // The empty, null and 300-character entries are dropped and the order of the rest is kept,
    // leaving a and b.
    assertArrayEquals(arrayOf("a", "b"),
      SanitizeUtil.sanitizeStringArrayParameter(arrayOf("a", "", null, "b", "x".repeat(300)), -1, true, 256, false, logger, "m", "p"))
    val dictionary = SanitizeUtil.sanitizeJsonObjectParameter(
      JsonObject.buildWithString("""{"good": 1, "${"k".repeat(300)}": 2}"""), -1, false, 256, logger, "m", "p")!!
    // The 300-character key is removed and the good key kept.
    assertEquals(listOf("good"), dictionary.keys())
  }
}
