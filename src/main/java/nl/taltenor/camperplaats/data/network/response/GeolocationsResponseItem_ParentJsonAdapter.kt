/*
 * Converts GeolocationsResponseItem.Parent to and from a JSON object whose id and type keys are
 * both required strings. Reading rejects a JSON null and any missing key, skips unknown keys, and
 * keeps the last value when a key repeats. Writing emits id first, then type.
 */
package nl.taltenor.camperplaats.data.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class GeolocationsResponseItem_ParentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GeolocationsResponseItem.Parent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type")

  /**
   * This single string adapter handles both keys.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  override fun fromJson(reader: JsonReader): GeolocationsResponseItem.Parent {
    var id: String? = null
    var type: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"id": "7", "extra": 1} skips extra in the loop and then throws here because
    // type is missing.
    return GeolocationsResponseItem.Parent(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  /**
   * A null value throws instead of producing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: GeolocationsResponseItem.Parent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("GeolocationsResponseItem.Parent").append(')')
    }
}
