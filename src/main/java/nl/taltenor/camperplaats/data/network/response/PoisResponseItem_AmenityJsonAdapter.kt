/*
 * Converts an amenity JSON object, a name and a price status, to and from
 * PoisResponseItem.Amenity. fromJson reads the known names through one shared nullable String
 * adapter, clearing bit 1 of mask0 for name and bit 2 for priceStatus. When both were seen it
 * calls the constructor directly. Otherwise it calls a reflectively found defaults constructor,
 * cached in constructorRef, and passes the mask so that missing fields get their defaults.
 */
package nl.taltenor.camperplaats.data.network.response

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.`internal`.Util

public class PoisResponseItem_AmenityJsonAdapter(moshi: Moshi) :
    JsonAdapter<PoisResponseItem.Amenity>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "priceStatus")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "name")

  @Volatile
  private var constructorRef: Constructor<PoisResponseItem.Amenity>? = null


  public override fun fromJson(reader: JsonReader): PoisResponseItem.Amenity {
    reader.beginObject()
    var name: String? = null
    var priceStatus: String? = null
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          // A repeated name just overwrites the value and the bit stays cleared, so the last
          // occurrence wins.
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          priceStatus = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
      }
    }
    reader.endObject()
    // 0xfffffffc has only the low two bits clear. With just "name" present the mask is 0xfffffffd,
    // so this check fails and priceStatus takes its default.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PoisResponseItem.Amenity(
          name = name,
          priceStatus = priceStatus
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    var localConstructor = constructorRef
    if (localConstructor == null) {
      localConstructor = PoisResponseItem.Amenity::class.java.getDeclaredConstructor(
          String::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
          )
      this.constructorRef = localConstructor
    }
    // The trailing null fills the marker parameter, and mask0 tells the constructor which
    // arguments to replace with their defaults.
    return localConstructor.newInstance(
      name,
      priceStatus,
      mask0,
      null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PoisResponseItem.Amenity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("priceStatus")
    nullableStringAdapter.toJson(writer, value_.priceStatus)
    writer.endObject()
  }

  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("PoisResponseItem.Amenity").append(')') }

}
