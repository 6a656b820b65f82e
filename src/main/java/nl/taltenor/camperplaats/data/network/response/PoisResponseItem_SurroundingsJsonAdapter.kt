/*
 * Reads and writes PoisResponseItem.Surroundings, a JSON object with nine optional Boolean flags.
 * fromJson stores each flag it finds and clears that flag's bit in mask0, skipping unknown names.
 * If all nine were present it uses the primary constructor. Otherwise it uses the cached
 * default-argument constructor, and the set bits tell it which flags take their declared defaults.
 * toJson writes every flag, null or not, in the same order as the options list.
 */
package nl.taltenor.camperplaats.data.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

class PoisResponseItem_SurroundingsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PoisResponseItem.Surroundings>() {
  /**
   * Position n in this list maps to mask bit 1 shl n, so the nine names use bits 0 to 8;
   * reordering names means renumbering both the when branches and the bit values.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("swimmingPoolNear", "fishingNear",
      "cyclingNear", "hikingNear", "skiingNear", "supermarketNear", "cityNear", "restaurantNear",
      "marinaNear")

  /**
   * One adapter serves all nine flags because they share the nullable Boolean type; the last
   * argument only names a property in Moshi's error messages.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::
      class.javaObjectType, emptySet(), "swimmingPoolNear")

  @Volatile
  private var constructorRef: Constructor<PoisResponseItem.Surroundings>? = null

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("PoisResponseItem.Surroundings").append(')') }

  override fun fromJson(reader: JsonReader): PoisResponseItem.Surroundings {
    var swimmingPoolNear: Boolean? = null
    var fishingNear: Boolean? = null
    var cyclingNear: Boolean? = null
    var hikingNear: Boolean? = null
    var skiingNear: Boolean? = null
    var supermarketNear: Boolean? = null
    var cityNear: Boolean? = null
    var restaurantNear: Boolean? = null
    var marinaNear: Boolean? = null
    // Every bit starts set, meaning absent; reading a flag clears its bit.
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
          // An explicit JSON null clears the bit too, so the flag becomes null, not its default.
          swimmingPoolNear = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          fishingNear = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          cyclingNear = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          hikingNear = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          skiingNear = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          supermarketNear = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          cityNear = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
        7 -> {
          restaurantNear = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 128.inv()
        }
        8 -> {
          marinaNear = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 256.inv()
        }
      }
    }
    reader.endObject()
    // ~0 shl 9 is 0xfffffe00, so bits 0 to 8 were all cleared. Example: with only cityNear given,
    // just bit 6 is cleared, mask0 is 0xffffffbf, and the reflective constructor is used.
    if (mask0 == 0.inv().shl(9)) {
      return PoisResponseItem.Surroundings(
        swimmingPoolNear = swimmingPoolNear,
        fishingNear = fishingNear,
        cyclingNear = cyclingNear,
        hikingNear = hikingNear,
        skiingNear = skiingNear,
        supermarketNear = supermarketNear,
        cityNear = cityNear,
        restaurantNear = restaurantNear,
        marinaNear = marinaNear
      )
    }
    var constructorRef = constructorRef

    if (constructorRef == null) {

      // Nine boxed Boolean parameters, then the Int mask and the marker; adding, removing or
      // retyping a property requires changing this list, or getDeclaredConstructor throws
      // NoSuchMethodException.
      constructorRef = PoisResponseItem.Surroundings::class.java.getDeclaredConstructor(Boolean::
          class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
          Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
          Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
          Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = constructorRef
    }
    // mask0 is passed unchanged, so each still-set bit selects that parameter's default instead of
    // the null held in its local.
    return constructorRef.newInstance(swimmingPoolNear, fishingNear, cyclingNear, hikingNear,
        skiingNear, supermarketNear, cityNear, restaurantNear, marinaNear, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: PoisResponseItem.Surroundings?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes all nine names in a fixed order; null flags go through the nullable adapter, and the
    // writer's serializeNulls setting decides whether those pairs appear in the output.
    writer.beginObject()
    writer.name("swimmingPoolNear")
    nullableBooleanAdapter.toJson(writer, value_.swimmingPoolNear)
    writer.name("fishingNear")
    nullableBooleanAdapter.toJson(writer, value_.fishingNear)
    writer.name("cyclingNear")
    nullableBooleanAdapter.toJson(writer, value_.cyclingNear)
    writer.name("hikingNear")
    nullableBooleanAdapter.toJson(writer, value_.hikingNear)
    writer.name("skiingNear")
    nullableBooleanAdapter.toJson(writer, value_.skiingNear)
    writer.name("supermarketNear")
    nullableBooleanAdapter.toJson(writer, value_.supermarketNear)
    writer.name("cityNear")
    nullableBooleanAdapter.toJson(writer, value_.cityNear)
    writer.name("restaurantNear")
    nullableBooleanAdapter.toJson(writer, value_.restaurantNear)
    writer.name("marinaNear")
    nullableBooleanAdapter.toJson(writer, value_.marinaNear)
    writer.endObject()
  }
}
