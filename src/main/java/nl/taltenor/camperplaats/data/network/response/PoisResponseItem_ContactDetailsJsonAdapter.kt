/*
 * Converts a contact JSON object with an email and a phone number to and from
 * PoisResponseItem.ContactDetails. fromJson skips unknown names, reads both known fields through
 * one shared nullable String adapter, and tracks in mask0 which of them appeared. The mask then
 * decides between a direct constructor call and the cached reflective defaults constructor. toJson
 * always emits both names, email first.
 */
package nl.taltenor.camperplaats.data.network.response

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.`internal`.Util

public class PoisResponseItem_ContactDetailsJsonAdapter(moshi: Moshi) :
    JsonAdapter<PoisResponseItem.ContactDetails>() {
  private val options: JsonReader.Options = JsonReader.Options.of("email", "phoneNumber")

  /**
   * This adapter is shared by both fields, so phoneNumber is read and written through it as well.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "email")

  @Volatile
  private var constructorRef: Constructor<PoisResponseItem.ContactDetails>? = null


  public override fun fromJson(reader: JsonReader): PoisResponseItem.ContactDetails {
    reader.beginObject()
    var email: String? = null
    var phoneNumber: String? = null
    // Bit 1 stands for email and bit 2 for phoneNumber. A bit still set at the end means that
    // field was absent.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          phoneNumber = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PoisResponseItem.ContactDetails(
          email = email,
          phoneNumber = phoneNumber
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    var localConstructor = constructorRef
    if (localConstructor == null) {
      // The parameters are the two fields, then the int mask, then the marker type. This order
      // must match the arguments passed to newInstance below.
      localConstructor = PoisResponseItem.ContactDetails::class.java.getDeclaredConstructor(
          String::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
          )
      this.constructorRef = localConstructor
    }
    return localConstructor.newInstance(
      email,
      phoneNumber,
      mask0,
      null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PoisResponseItem.ContactDetails?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("phoneNumber")
    // A null phoneNumber is handed to the String adapter rather than skipped, so whether the name
    // appears depends on the writer's null handling.
    nullableStringAdapter.toJson(writer, value_.phoneNumber)
    writer.endObject()
  }

  public override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("PoisResponseItem.ContactDetails").append(')') }

}
