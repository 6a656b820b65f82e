/*
 * Converts GeolocationsResponseItem.Location to and from a JSON object whose lon and lat keys are
 * both required numbers. fromJson fails on a JSON null for either key and on a key that never
 * appears, and it skips unknown keys. toJson writes lon first, then lat.
 */
package nl.taltenor.camperplaats.data.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class GeolocationsResponseItem_LocationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GeolocationsResponseItem.Location>() {
  private val options: JsonReader.Options = JsonReader.Options.of("lon", "lat")

  /**
   * This single adapter reads and writes both coordinates.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java,
      emptySet(), "lon")

  override fun fromJson(reader: JsonReader): GeolocationsResponseItem.Location {
    var lon: Double? = null
    var lat: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws here at once, before the missing-key check that runs after the loop.
        0 -> lon = doubleAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("lon", "lon", reader)
        1 -> lat = doubleAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("lat", "lat", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Keys may come in any order, so absence can only be judged after endObject. For example,
    // {"lat": 52.1} reaches this point and throws for lon.
    return GeolocationsResponseItem.Location(
        lon = lon ?: throw Util.missingProperty("lon", "lon", reader),
        lat = lat ?: throw Util.missingProperty("lat", "lat", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: GeolocationsResponseItem.Location?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("lon")
    doubleAdapter.toJson(writer, value_.lon)
    writer.name("lat")
    doubleAdapter.toJson(writer, value_.lat)
    writer.endObject()
  }

  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("GeolocationsResponseItem.Location").append(')')
    }
}
