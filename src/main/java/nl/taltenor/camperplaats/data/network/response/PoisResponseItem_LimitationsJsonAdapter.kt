/*
 * Reads and writes PoisResponseItem.Limitations as a JSON object with three optional integer
 * fields, using Moshi. fromJson records in a bit mask which of the names it saw. When all three
 * were present it calls the normal constructor. Otherwise it looks up and caches the mask-taking
 * default-argument constructor and calls that, so absent fields get their declared defaults.
 * toJson writes all three names in a fixed order.
 */
package nl.taltenor.camperplaats.data.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

class PoisResponseItem_LimitationsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PoisResponseItem.Limitations>() {
  /**
   * Order matters here: selectName returns the position in this list, and position n also decides
   * the mask bit that gets cleared (1 shl n).
   */
  private val options: JsonReader.Options = JsonReader.Options.of("numberOfCamperSpots",
      "maximumCamperLength", "maximumStay")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::
      class.javaObjectType, emptySet(), "numberOfCamperSpots")

  /**
   * Looked up on the first object that lacks a field, then reused; Volatile makes a stored
   * reference visible to other threads, which at worst repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PoisResponseItem.Limitations>? = null

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("PoisResponseItem.Limitations").append(')') }

  override fun fromJson(reader: JsonReader): PoisResponseItem.Limitations {
    var numberOfCamperSpots: Int? = null
    var maximumCamperLength: Int? = null
    var maximumStay: Int? = null
    // All bits start set; a bit still set after the loop means that field was absent and should
    // take its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null still clears the bit, so the field ends up null rather than its
          // default; if a name repeats, the last value wins.
          numberOfCamperSpots = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          maximumCamperLength = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          maximumStay = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
      }
    }
    reader.endObject()
    // ~0 shl 3 is ...11111000, so this holds only when bits 0 to 2 were all cleared. Example: with
    // only maximumStay given, mask0 is ...11111011 and the reflective path runs.
    if (mask0 == 0.inv().shl(3)) {
      return PoisResponseItem.Limitations(
        numberOfCamperSpots = numberOfCamperSpots,
        maximumCamperLength = maximumCamperLength,
        maximumStay = maximumStay
      )
    }
    var constructorRef = constructorRef

    if (constructorRef == null) {

      constructorRef = PoisResponseItem.Limitations::class.java.getDeclaredConstructor(Int::
          class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = constructorRef
    }
    // The trailing null fills the marker parameter that Kotlin's default-argument constructor
    // requires.
    return constructorRef.newInstance(numberOfCamperSpots, maximumCamperLength, maximumStay, mask0,
        null)
  }

  override fun toJson(writer: JsonWriter, value_: PoisResponseItem.Limitations?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("numberOfCamperSpots")
    nullableIntAdapter.toJson(writer, value_.numberOfCamperSpots)
    writer.name("maximumCamperLength")
    nullableIntAdapter.toJson(writer, value_.maximumCamperLength)
    writer.name("maximumStay")
    nullableIntAdapter.toJson(writer, value_.maximumStay)
    writer.endObject()
  }
}
