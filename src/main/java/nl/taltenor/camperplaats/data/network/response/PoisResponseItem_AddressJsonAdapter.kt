/*
 * Converts an address JSON object to and from PoisResponseItem.Address, whose three string fields
 * all share one nullable String adapter. fromJson records each known value and clears one mask0
 * bit per field it sees. The final mask chooses between the plain constructor and a reflective
 * defaults constructor, cached in constructorRef, that fills in the missing fields. toJson writes
 * all three names in a fixed order.
 */
package nl.taltenor.camperplaats.data.network.response

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.`internal`.Util

public class PoisResponseItem_AddressJsonAdapter(moshi: Moshi) :
    JsonAdapter<PoisResponseItem.Address>() {
  /**
   * Name order sets the index that selectName returns, and that index picks both the variable and
   * the mask bit: zipCode is 0 and bit 1, houseNumber is 1 and bit 2, street is 2 and bit 4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("zipCode", "houseNumber", "street")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "zipCode")

  @Volatile
  private var constructorRef: Constructor<PoisResponseItem.Address>? = null


  public override fun fromJson(reader: JsonReader): PoisResponseItem.Address {
    reader.beginObject()
    var zipCode: String? = null
    var houseNumber: String? = null
    var street: String? = null
    // All bits set means every field still needs its default. For example, {"street":"x"} clears
    // only bit 4, leaving 0xfffffffb.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          zipCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          houseNumber = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          street = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
      }
    }
    reader.endObject()
    // This is true only when all three low bits are cleared. An explicit JSON null still counts as
    // present, so it gives null rather than the default.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PoisResponseItem.Address(
          zipCode = zipCode,
          houseNumber = houseNumber,
          street = street
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    var localConstructor = constructorRef
    if (localConstructor == null) {
      localConstructor = PoisResponseItem.Address::class.java.getDeclaredConstructor(
          String::class.java,
          String::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
          )
      // Cached so that later calls skip the reflective lookup.
      this.constructorRef = localConstructor
    }
    return localConstructor.newInstance(
      zipCode,
      houseNumber,
      street,
      mask0,
      null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PoisResponseItem.Address?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("zipCode")
    nullableStringAdapter.toJson(writer, value_.zipCode)
    writer.name("houseNumber")
    nullableStringAdapter.toJson(writer, value_.houseNumber)
    writer.name("street")
    nullableStringAdapter.toJson(writer, value_.street)
    writer.endObject()
  }

  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("PoisResponseItem.Address").append(')') }

}
