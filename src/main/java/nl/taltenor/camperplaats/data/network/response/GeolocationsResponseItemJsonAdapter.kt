/*
 * Reads and writes GeolocationsResponseItem JSON with Moshi, handing each property to a per-type
 * adapter that is fetched once when this adapter is built. fromJson walks the object's names and
 * matches them against a fixed option list. It keeps the values in locals and records in a bitmask
 * which defaulted properties actually appeared. That mask chooses between the plain constructor,
 * used when every defaulted property was present, and a defaults constructor found by reflection
 * that fills in the absent ones. toJson writes every property in declaration order and rejects a
 * null root value.
 */
package nl.taltenor.camperplaats.data.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor
import org.threeten.bp.OffsetDateTime

internal class GeolocationsResponseItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GeolocationsResponseItem>() {
    /**
     * Each index here must match its when branch in fromJson and its constructor parameter
     * position, which is also its mask bit. selectName returns -1 for any name not listed.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "shortName",
            "name",
            "type",
            "modifiedDate",
            "permalink",
            "level",
            "location",
            "parents",
            "subtitle",
            "coverPhoto"
        )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "shortName")

    private val nullableOffsetDateTimeAdapter: JsonAdapter<OffsetDateTime?> =
        moshi.adapter(OffsetDateTime::class.java, emptySet(), "modifiedDate")

    /**
     * javaObjectType asks for the boxed Integer adapter, so a JSON null for level yields null
     * instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "level")

    private val locationAdapter: JsonAdapter<GeolocationsResponseItem.Location> =
        moshi.adapter(GeolocationsResponseItem.Location::class.java, emptySet(), "location")

    private val listOfParentAdapter: JsonAdapter<List<GeolocationsResponseItem.Parent>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                GeolocationsResponseItem.Parent::class.java
            ),
            emptySet(),
            "parents"
        )

    private val nullableCoverPhotoAdapter: JsonAdapter<GeolocationsResponseItem.CoverPhoto?> =
        moshi.adapter(GeolocationsResponseItem.CoverPhoto::class.java, emptySet(), "coverPhoto")

    @Volatile
    private var constructorRef: Constructor<GeolocationsResponseItem>? = null

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("GeolocationsResponseItem").append(')')
    }

    override fun fromJson(reader: JsonReader): GeolocationsResponseItem {
        var id: String? = null
        var shortName: String? = null
        var name: String? = null
        var type: String? = null
        var modifiedDate: OffsetDateTime? = null
        var permalink: String? = null
        var level: Int? = null
        var location: GeolocationsResponseItem.Location? = null
        var parents: List<GeolocationsResponseItem.Parent>? = null
        var subtitle: String? = null
        var coverPhoto: GeolocationsResponseItem.CoverPhoto? = null
        // All bits start set. Each defaulted property that appears clears the bit at its
        // constructor position, so shortName clears bit 1 (0x2) and coverPhoto clears bit 10
        // (0x400). A property that is present but null still clears its bit, so null is passed
        // instead of the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated name overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names and their values, nested objects included, are skipped rather
                    // than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Required properties throw as soon as they are explicitly null. A missing one
                    // is only detected after the object ends.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    shortName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                3 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                }
                4 -> {
                    modifiedDate = nullableOffsetDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    permalink = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    level = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    location = locationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("location", "location", reader)
                }
                8 -> {
                    // parents has a default but a non-nullable type, so an explicit null throws
                    // while an absent key falls back to the empty list.
                    parents = listOfParentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("parents", "parents", reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    subtitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    coverPhoto = nullableCoverPhotoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
            }
        }
        reader.endObject()
        // Clearing bits 1, 4, 5, 6, 8, 9 and 10 removes 0x772 from 0xFFFFFFFF and leaves
        // 0xFFFFF88D. Equality therefore means all seven defaulted properties appeared.
        return if (mask0 == 0xFFFFF88D.toInt()) {// Every defaulted property was read, so the primary constructor is used
            GeolocationsResponseItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                shortName = shortName,
                name = name ?: throw Util.missingProperty("name", "name", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                modifiedDate = modifiedDate,
                permalink = permalink,
                level = level,
                location = location ?: throw Util.missingProperty("location", "location", reader),
                parents = parents as List<GeolocationsResponseItem.Parent>,
                subtitle = subtitle,
                coverPhoto = coverPhoto
            )
        } else {
            // Kotlin's synthetic defaults constructor takes the eleven properties plus an int mask
            // and a DefaultConstructorMarker. For each set bit it ignores the argument passed and
            // uses the declared default.
            val localConstructor: Constructor<GeolocationsResponseItem> = this.constructorRef ?:
            GeolocationsResponseItem::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java,
                OffsetDateTime::class.java, String::class.java, Int::class.javaObjectType, GeolocationsResponseItem.Location::class.java,
                List::class.java, String::class.java, GeolocationsResponseItem.CoverPhoto::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // Example: JSON with only id, name, type and location leaves mask0 at -1. All seven
            // defaulted parameters then take their defaults, so parents becomes an empty list even
            // though null is passed for it. The trailing null fills the marker slot.
            localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                shortName,
                name ?: throw Util.missingProperty("name", "name", reader),
                type ?: throw Util.missingProperty("type", "type", reader),
                modifiedDate,
                permalink,
                level,
                location ?: throw Util.missingProperty("location", "location", reader),
                parents,
                subtitle,
                coverPhoto,
                mask0,
                null
            )
        }
    }

    /**
     * Callers that need null support wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: GeolocationsResponseItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every name is written even when its value is null. Whether such a name stays in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("shortName")
        nullableStringAdapter.toJson(writer, value_.shortName)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("modifiedDate")
        nullableOffsetDateTimeAdapter.toJson(writer, value_.modifiedDate)
        writer.name("permalink")
        nullableStringAdapter.toJson(writer, value_.permalink)
        writer.name("level")
        nullableIntAdapter.toJson(writer, value_.level)
        writer.name("location")
        locationAdapter.toJson(writer, value_.location)
        writer.name("parents")
        listOfParentAdapter.toJson(writer, value_.parents)
        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, value_.subtitle)
        writer.name("coverPhoto")
        nullableCoverPhotoAdapter.toJson(writer, value_.coverPhoto)
        writer.endObject()
    }
}
