/*
 * Converts PoisResponseItem.Price to and from JSON. totalPrice, startDate, endDate and currency
 * are required: a null value is rejected while reading, and an absent one is reported as missing
 * at the end. touristTaxPrice and perNightPrice are optional and tracked in a bit mask. When both
 * optional names appear, the primary constructor is called directly. Otherwise the
 * default-argument constructor is found once by reflection, cached, and given the mask, so missing
 * optional prices take their declared defaults.
 */
package nl.taltenor.camperplaats.data.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor
import org.threeten.bp.OffsetDateTime

class PoisResponseItem_PriceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PoisResponseItem.Price>() {
  /**
   * Positions here match the when branches below; only positions 1 and 2 clear a mask bit (values
   * 2 and 4).
   */
  private val options: JsonReader.Options = JsonReader.Options.of("totalPrice", "touristTaxPrice",
      "perNightPrice", "startDate", "endDate", "currency")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::
      class.java, emptySet(), "totalPrice")

  /**
   * Kept apart from doubleAdapter because these two prices accept JSON null.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::
      class.javaObjectType, emptySet(), "touristTaxPrice")

  private val offsetDateTimeAdapter: JsonAdapter<OffsetDateTime> =
      moshi.adapter(OffsetDateTime::class.java, emptySet(), "startDate")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::
      class.java, emptySet(), "currency")

  @Volatile
  private var constructorRef: Constructor<PoisResponseItem.Price>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("PoisResponseItem.Price").append(')') }

  override fun fromJson(reader: JsonReader): PoisResponseItem.Price {
    var totalPrice: Double? = null
    var touristTaxPrice: Double? = null
    var perNightPrice: Double? = null
    var startDate: OffsetDateTime? = null
    var endDate: OffsetDateTime? = null
    var currency: String? = null
    // Starts with every bit set; bits 0, 3, 4 and 5 are never cleared because their fields have no
    // defaults.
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
          // A required field fails at once on null and leaves the mask alone.
          totalPrice = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("totalPrice", "totalPrice", reader)
        }
        1 -> {
          touristTaxPrice = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          perNightPrice = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          startDate = offsetDateTimeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("startDate", "startDate", reader)
        }
        4 -> {
          endDate = offsetDateTimeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("endDate", "endDate", reader)
        }
        5 -> {
          currency = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("currency", "currency", reader)
        }
      }
    }
    reader.endObject()
    // 0xfffffff9 has only bits 1 and 2 cleared, so the test asks just whether both optional prices
    // were seen. Example: with only touristTaxPrice given, mask0 is 0xfffffffb, so the reflective
    // path runs and perNightPrice is defaulted.
    if (mask0 == 0xfffffff9.toInt()) {
      return PoisResponseItem.Price(
        totalPrice = totalPrice ?: throw
            Util.missingProperty("totalPrice", "totalPrice", reader),
        touristTaxPrice = touristTaxPrice,
        perNightPrice = perNightPrice,
        startDate = startDate ?: throw Util.missingProperty("startDate", "startDate", reader),
        endDate = endDate ?: throw Util.missingProperty("endDate", "endDate", reader),
        currency = currency ?: throw Util.missingProperty("currency", "currency", reader)
      )
    }
    var constructorRef = constructorRef

    if (constructorRef == null) {

      // The parameter types must match the class constructor exactly: primitive double for
      // totalPrice, boxed doubles for the nullable prices, then the Int mask and the marker. Any
      // mismatch makes getDeclaredConstructor throw NoSuchMethodException.
      constructorRef = PoisResponseItem.Price::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
          Double::class.javaObjectType, Double::class.javaObjectType, OffsetDateTime::class.java,
          OffsetDateTime::class.java, String::class.java, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = constructorRef
    }
    // Required values are still checked here, so a missing one throws missingProperty before the
    // reflective call.
    return constructorRef.newInstance(totalPrice ?: throw
        Util.missingProperty("totalPrice", "totalPrice", reader), touristTaxPrice, perNightPrice,
        startDate ?: throw Util.missingProperty("startDate", "startDate", reader), endDate ?:
        throw Util.missingProperty("endDate", "endDate", reader), currency ?: throw
        Util.missingProperty("currency", "currency", reader), mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: PoisResponseItem.Price?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All six names are written in a fixed order; the nullable prices may be null, and whether
    // those pairs appear depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("totalPrice")
    doubleAdapter.toJson(writer, value_.totalPrice)
    writer.name("touristTaxPrice")
    nullableDoubleAdapter.toJson(writer, value_.touristTaxPrice)
    writer.name("perNightPrice")
    nullableDoubleAdapter.toJson(writer, value_.perNightPrice)
    writer.name("startDate")
    offsetDateTimeAdapter.toJson(writer, value_.startDate)
    writer.name("endDate")
    offsetDateTimeAdapter.toJson(writer, value_.endDate)
    writer.name("currency")
    stringAdapter.toJson(writer, value_.currency)
    writer.endObject()
  }
}
