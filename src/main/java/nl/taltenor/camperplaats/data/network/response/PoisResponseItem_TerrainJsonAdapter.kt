/*
 * Moshi adapter that converts PoisResponseItem.Terrain to and from a JSON object with six nullable
 * boolean fields, and all six share one Boolean? adapter. fromJson matches names against the
 * precomputed options, stores each value and clears that field's bit in mask0. When every field
 * was present it calls the plain constructor. Otherwise it calls the Kotlin defaults constructor
 * through reflection, so that missing fields take their declared defaults. toJson writes all six
 * names in a fixed order.
 */
package nl.taltenor.camperplaats.data.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PoisResponseItem_TerrainJsonAdapter(moshi: Moshi) : JsonAdapter<PoisResponseItem.Terrain>() {
    /**
     * Filled lazily on the first fromJson call that needs defaults. Concurrent first calls may
     * each look the constructor up, and whichever is stored last is kept.
     */
    @Volatile
    private var constructorRef: Constructor<PoisResponseItem.Terrain>? = null
    /**
     * The index of each name here is the selectName result that the when branches in fromJson
     * match on, so the order must stay aligned with those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("illuminated", "hardened", "grass", "security", "onMixParking", "especiallyForCampers")
    /**
     * One nullable Boolean adapter serves all six properties, because they share the same type.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "illuminated")
    override fun toString(): String {
        // 46 is only the initial capacity of the builder; the string may grow past it.
        return buildString(46) { append("GeneratedJsonAdapter(").append("PoisResponseItem.Terrain").append(')') }
    }
    override fun fromJson(reader: JsonReader): PoisResponseItem.Terrain {
        var reader_ = reader
        // A bit still set means the property was absent, so the constructor default applies
        var mask0 = -1
        var illuminated: Boolean? = null
        var hardened: Boolean? = null
        var grass: Boolean? = null
        var security: Boolean? = null
        var onMixParking: Boolean? = null
        var especiallyForCampers: Boolean? = null
        reader_.beginObject()
        while ((reader_.hasNext())) {
            when ((reader_.selectName(this.options))) {
                0 -> {
                    illuminated = this.nullableBooleanAdapter.fromJson(reader_)
                    // An explicit JSON null still clears the bit, so the property becomes null
                    // rather than its default. Only a missing key keeps the default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    hardened = this.nullableBooleanAdapter.fromJson(reader_)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    grass = this.nullableBooleanAdapter.fromJson(reader_)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    security = this.nullableBooleanAdapter.fromJson(reader_)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    onMixParking = this.nullableBooleanAdapter.fromJson(reader_)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    especiallyForCampers = this.nullableBooleanAdapter.fromJson(reader_)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                -1 -> {
                    // selectName returns -1 for names not in options, and both the name and its
                    // value are discarded.
                    reader_.skipName()
                    reader_.skipValue()
                }
            }
        }
        reader_.endObject()
        // The low six bits are all clear only when every property appeared. For example, if only
        // illuminated and grass arrive, mask0 is -1 with bits 0 and 2 cleared (0xfffffffa), which
        // is not equal, so the reflective path runs.
        if (mask0 == 0xffffffc0.toInt()) {
            return PoisResponseItem.Terrain(illuminated, hardened, grass, security, onMixParking, especiallyForCampers)
        }
        val localConstructor: Constructor<PoisResponseItem.Terrain> = this.constructorRef
            ?: PoisResponseItem.Terrain::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The mask tells the defaults constructor which arguments to replace with defaults, and
        // the trailing null fills the marker parameter.
        return localConstructor.newInstance(
            illuminated, hardened, grass, security, onMixParking, especiallyForCampers, mask0, null
        )
    }

    override fun toJson(writer: JsonWriter, value: PoisResponseItem.Terrain?) {
        if (value == null) {
            // Null input is rejected here; callers must wrap the adapter with nullSafe() to accept
            // it.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("illuminated")
        this.nullableBooleanAdapter.toJson(writer, value.illuminated)
        writer.name("hardened")
        this.nullableBooleanAdapter.toJson(writer, value.hardened)
        writer.name("grass")
        this.nullableBooleanAdapter.toJson(writer, value.grass)
        writer.name("security")
        this.nullableBooleanAdapter.toJson(writer, value.security)
        writer.name("onMixParking")
        this.nullableBooleanAdapter.toJson(writer, value.onMixParking)
        writer.name("especiallyForCampers")
        this.nullableBooleanAdapter.toJson(writer, value.especiallyForCampers)
        writer.endObject()
    }
}
