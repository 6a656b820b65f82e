/*
 * Converts PoisResponseItem.Location to and from a JSON object with required numeric "lat" and
 * "lon". Unknown names are skipped, and a repeated name overwrites the earlier value. Neither
 * field is optional, so fromJson throws rather than build an object when either one is absent or
 * null.
 */
package nl.taltenor.camperplaats.data.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

class PoisResponseItem_LocationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PoisResponseItem.Location>() {
  private val options: JsonReader.Options = JsonReader.Options.of("lat", "lon")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "lat")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("PoisResponseItem.Location").append(')') }

  override fun fromJson(reader: JsonReader): PoisResponseItem.Location {
    var lat: Double? = null
    var lon: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null fails here with unexpectedNull, while an absent key is caught below
          // by missingProperty, so the two cases raise different errors.
          lat = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "lat", reader)
        }
        1 -> {
          lon = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lon", "lon", reader)
        }
      }
    }
    reader.endObject()
    return PoisResponseItem.Location(
      lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
      lon = lon ?: throw Util.missingProperty("lon", "lon", reader)
    )
  }

  /**
   * Throws on a null value; wrapping this adapter with nullSafe makes it write JSON null instead.
   */
  override fun toJson(writer: JsonWriter, value_: PoisResponseItem.Location?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("lat")
    doubleAdapter.toJson(writer, value_.lat)
    writer.name("lon")
    doubleAdapter.toJson(writer, value_.lon)
    writer.endObject()
  }
}
