/*
 * Reads and writes a GeolocationsResponseItem.CoverPhoto as a JSON object with url, height, width
 * and createdDate keys, handing each value to an adapter obtained from the Moshi instance.
 * fromJson gathers the four values and a bit mask of which keys appeared. It builds the object
 * directly when all four were seen. Otherwise it calls a reflected defaults constructor, which is
 * looked up once and cached in constructorRef. toJson writes all four keys in a fixed order.
 */
package nl.taltenor.camperplaats.data.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.threeten.bp.OffsetDateTime

internal class GeolocationsResponseItem_CoverPhotoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GeolocationsResponseItem.CoverPhoto>() {
  /**
   * Option indices 0 to 3 select the when branches in fromJson, so this key order must stay in
   * step with those branches and their mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "height", "width",
      "createdDate")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "url")

  /**
   * The same adapter serves both height and width.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "height")

  private val nullableOffsetDateTimeAdapter: JsonAdapter<OffsetDateTime?> =
      moshi.adapter<OffsetDateTime?>(OffsetDateTime::class.java, emptySet(), "createdDate")

  @Volatile
  private var constructorRef: Constructor<GeolocationsResponseItem.CoverPhoto>? = null

  override fun fromJson(reader: JsonReader): GeolocationsResponseItem.CoverPhoto {
    var url: String? = null
    var height: Int? = null
    var width: Int? = null
    var createdDate: OffsetDateTime? = null
    // Each cleared bit marks a property that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          url = nullableStringAdapter.fromJson(reader)
          // Bits 0 to 3 belong to url, height, width and createdDate. A JSON null still clears its
          // bit, so an explicit null replaces the default instead of falling back to it.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          height = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          width = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          createdDate = nullableOffsetDateTimeAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing all four bits leaves 0xfffffff0. For example, JSON without width clears bits 0, 1
    // and 3, which gives 0xfffffff4 and takes the defaults path.
    if (mask0 == 0xfffffff0.toInt()) {
      return GeolocationsResponseItem.CoverPhoto(
          url = url,
          height = height,
          width = width,
          createdDate = createdDate
      )
    } else {
      // Missing properties take their default values through the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GeolocationsResponseItem.CoverPhoto> = this.constructorRef ?:
          GeolocationsResponseItem.CoverPhoto::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, OffsetDateTime::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The remaining set bits tell the constructor which arguments to replace with their
      // defaults, and the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          url,
          height,
          width,
          createdDate,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * A null value throws instead of writing JSON null, so callers that need null output must wrap
   * this adapter.
   */
  override fun toJson(writer: JsonWriter, value_: GeolocationsResponseItem.CoverPhoto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("height")
    nullableIntAdapter.toJson(writer, value_.height)
    writer.name("width")
    nullableIntAdapter.toJson(writer, value_.width)
    writer.name("createdDate")
    nullableOffsetDateTimeAdapter.toJson(writer, value_.createdDate)
    writer.endObject()
  }

  override fun toString(): String = buildString(57) {
      append("GeneratedJsonAdapter(").append("GeolocationsResponseItem.CoverPhoto").append(')')
    }
}
