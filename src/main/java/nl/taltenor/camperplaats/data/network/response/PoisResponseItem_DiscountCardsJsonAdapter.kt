/*
 * Converts a JSON object of eight nullable discount-card flags to and from
 * PoisResponseItem.DiscountCards. All flags share one boxed Boolean adapter, so each may be true,
 * false or null. fromJson clears bit 2^i of mask0 for the flag at options index i. When all eight
 * were seen it calls the constructor directly; otherwise it calls the cached reflective defaults
 * constructor with the mask, so absent flags keep their declared defaults. toJson writes every
 * flag in the same order as the options.
 */
package nl.taltenor.camperplaats.data.network.response

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.`internal`.Util

public class PoisResponseItem_DiscountCardsJsonAdapter(moshi: Moshi) :
    JsonAdapter<PoisResponseItem.DiscountCards>() {
  /**
   * Index i here matches mask bit 2^i below, from bestDeal at 1 up to asci at 0x80. Adding a flag
   * means extending the options, the bits, the check value and both constructor argument lists
   * together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bestDeal", "campingCheque", "nkc",
      "svr", "cke", "ccc", "cci", "asci")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "bestDeal")

  @Volatile
  private var constructorRef: Constructor<PoisResponseItem.DiscountCards>? = null


  public override fun fromJson(reader: JsonReader): PoisResponseItem.DiscountCards {
    reader.beginObject()
    var bestDeal: Boolean? = null
    var campingCheque: Boolean? = null
    var nkc: Boolean? = null
    var svr: Boolean? = null
    var cke: Boolean? = null
    var ccc: Boolean? = null
    var cci: Boolean? = null
    var asci: Boolean? = null
    // For example, {"nkc":true,"asci":false} clears bits 4 and 0x80, leaving 0xffffff7b, so the
    // other six flags take their defaults.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including nested objects or arrays, so unknown
          // keys do not disturb the reading of later names.
          reader.skipValue()
        }
        0 -> {
          bestDeal = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          campingCheque = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          nkc = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          svr = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          cke = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x10.inv())
        }
        5 -> {
          ccc = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x20.inv())
        }
        6 -> {
          cci = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x40.inv())
        }
        7 -> {
          asci = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x80.inv())
        }
      }
    }
    reader.endObject()
    // 0xffffff00 has exactly the low eight bits clear, one per flag.
    if (mask0 == 0xffffff00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PoisResponseItem.DiscountCards(
          bestDeal = bestDeal,
          campingCheque = campingCheque,
          nkc = nkc,
          svr = svr,
          cke = cke,
          ccc = ccc,
          cci = cci,
          asci = asci
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    var localConstructor = constructorRef
    if (localConstructor == null) {
      localConstructor = PoisResponseItem.DiscountCards::class.java.getDeclaredConstructor(
          Boolean::class.javaObjectType,
          Boolean::class.javaObjectType,
          Boolean::class.javaObjectType,
          Boolean::class.javaObjectType,
          Boolean::class.javaObjectType,
          Boolean::class.javaObjectType,
          Boolean::class.javaObjectType,
          Boolean::class.javaObjectType,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
          )
      this.constructorRef = localConstructor
    }
    // Argument order must match the getDeclaredConstructor parameter list above: eight flags, then
    // the mask, then null for the marker.
    return localConstructor.newInstance(
      bestDeal,
      campingCheque,
      nkc,
      svr,
      cke,
      ccc,
      cci,
      asci,
      mask0,
      null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PoisResponseItem.DiscountCards?) {
    if (value_ == null) {
      // Throwing here lets the writes below read value_ without null checks.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bestDeal")
    nullableBooleanAdapter.toJson(writer, value_.bestDeal)
    writer.name("campingCheque")
    nullableBooleanAdapter.toJson(writer, value_.campingCheque)
    writer.name("nkc")
    nullableBooleanAdapter.toJson(writer, value_.nkc)
    writer.name("svr")
    nullableBooleanAdapter.toJson(writer, value_.svr)
    writer.name("cke")
    nullableBooleanAdapter.toJson(writer, value_.cke)
    writer.name("ccc")
    nullableBooleanAdapter.toJson(writer, value_.ccc)
    writer.name("cci")
    nullableBooleanAdapter.toJson(writer, value_.cci)
    writer.name("asci")
    nullableBooleanAdapter.toJson(writer, value_.asci)
    writer.endObject()
  }

  /**
   * 52 is the exact length of the text built here: 21 + 30 + 1 characters.
   */
  public override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("PoisResponseItem.DiscountCards").append(')') }

}
