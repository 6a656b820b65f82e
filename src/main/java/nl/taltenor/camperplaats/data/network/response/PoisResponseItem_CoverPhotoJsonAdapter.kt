/*
 * Converts a cover photo JSON object, with a URL, height, width and creation time, to and from
 * PoisResponseItem.CoverPhoto. Each field type gets its own adapter from the supplied Moshi, and
 * height and width share the Int one. fromJson clears one mask0 bit per field seen. It then builds
 * the object directly when all four fields appeared, or through the cached reflective defaults
 * constructor otherwise. toJson writes all four names in declaration order.
 */
package nl.taltenor.camperplaats.data.network.response

import java.lang.reflect.Constructor

import org.threeten.bp.OffsetDateTime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.`internal`.Util

public class PoisResponseItem_CoverPhotoJsonAdapter(moshi: Moshi) :
    JsonAdapter<PoisResponseItem.CoverPhoto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("url", "height", "width",
      "createdDate")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "url")

  /**
   * Uses the boxed Int type, so a JSON null reads as null instead of failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "height")

  /**
   * Date parsing is done by whatever OffsetDateTime adapter the given Moshi instance provides.
   */
  private val nullableOffsetDateTimeAdapter: JsonAdapter<OffsetDateTime?> =
      moshi.adapter(OffsetDateTime::class.java, emptySet(), "createdDate")

  @Volatile
  private var constructorRef: Constructor<PoisResponseItem.CoverPhoto>? = null


  public override fun fromJson(reader: JsonReader): PoisResponseItem.CoverPhoto {
    reader.beginObject()
    var url: String? = null
    var height: Int? = null
    var width: Int? = null
    var createdDate: OffsetDateTime? = null
    // Bits 1, 2, 4 and 8 track url, height, width and createdDate. If only "url" and "width"
    // appear, the mask ends as 0xfffffffa, so height and createdDate take their defaults.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          height = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          width = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          createdDate = nullableOffsetDateTimeAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PoisResponseItem.CoverPhoto(
          url = url,
          height = height,
          width = width,
          createdDate = createdDate
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    var localConstructor = constructorRef
    if (localConstructor == null) {
      // Int::class.javaObjectType matches the nullable Int fields, while the primitive int slot
      // carries the mask. This order must match the arguments passed to newInstance below.
      localConstructor = PoisResponseItem.CoverPhoto::class.java.getDeclaredConstructor(
          String::class.java,
          Int::class.javaObjectType,
          Int::class.javaObjectType,
          OffsetDateTime::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
          )
      this.constructorRef = localConstructor
    }
    return localConstructor.newInstance(
      url,
      height,
      width,
      createdDate,
      mask0,
      null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PoisResponseItem.CoverPhoto?) {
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

  /**
   * The capacity of 49 is the exact length of the resulting text: 21 + 27 + 1 characters.
   */
  public override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("PoisResponseItem.CoverPhoto").append(')') }

}
