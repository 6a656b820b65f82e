/*
 * Converts JSON objects to PoisResponseItem and back using Moshi. The Moshi instance passed in
 * supplies one delegate adapter per property type, and these are held in fields. fromJson matches
 * each key against a fixed list of names, reads its value through the matching delegate and
 * records in a bitmask which defaulted parameters were present. It then builds the item either
 * through the ordinary constructor or through a reflectively found defaults constructor, which is
 * cached in constructorRef. toJson writes all 27 properties back in the same fixed order, under
 * the same key spellings.
 */
package nl.taltenor.camperplaats.data.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.threeten.bp.OffsetDateTime

/**
 * The delegate adapters are looked up once, in the field initializers below, so one instance
 * should be kept and reused rather than rebuilt for each parse.
 */
class PoisResponseItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PoisResponseItem>() {

  /**
   * The position of each name here is the index that selectName returns, and that index is also
   * the bit shifted in mask0. Reordering or inserting names means renumbering both the when
   * branches and the shifts. The key is spelled "sitecode", in lower case, while the property is
   * siteCode.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "description",
      "sitecode", "status", "type", "modifiedDate", "numberOfReviews", "reviews", "rating",
      "relevance", "contactDetails", "location", "address", "terrain", "limitations", "filters",
      "prices", "discountCards", "amenities", "surroundings", "regionIds", "countryId", "cityId",
      "permalink", "subtitle", "coverPhoto")

  /**
   * The last argument is a property name that Moshi uses when it reports errors. Because the
   * adapter is non-nullable, a JSON null for id is turned into an unexpectedNull exception in
   * fromJson rather than a null.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "description")

  /**
   * One nullable Int adapter serves siteCode, numberOfReviews, countryId and cityId, so any change
   * to its behaviour affects all four.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "siteCode")

  private val nullableOffsetDateTimeAdapter: JsonAdapter<OffsetDateTime?> =
      moshi.adapter(OffsetDateTime::class.java, emptySet(), "modifiedDate")

  private val nullableListOfReviewAdapter: JsonAdapter<List<PoisResponseItem.Review?>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PoisResponseItem.Review::class.java), emptySet(), "reviews")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "rating")

  private val nullableContactDetailsAdapter: JsonAdapter<PoisResponseItem.ContactDetails?> =
      moshi.adapter(PoisResponseItem.ContactDetails::class.java, emptySet(), "contactDetails")

  private val locationAdapter: JsonAdapter<PoisResponseItem.Location> =
      moshi.adapter(PoisResponseItem.Location::class.java, emptySet(), "location")

  private val nullableAddressAdapter: JsonAdapter<PoisResponseItem.Address?> =
      moshi.adapter(PoisResponseItem.Address::class.java, emptySet(), "address")

  private val nullableTerrainAdapter: JsonAdapter<PoisResponseItem.Terrain?> =
      moshi.adapter(PoisResponseItem.Terrain::class.java, emptySet(), "terrain")

  private val nullableLimitationsAdapter: JsonAdapter<PoisResponseItem.Limitations?> =
      moshi.adapter(PoisResponseItem.Limitations::class.java, emptySet(), "limitations")

  private val nullableFiltersAdapter: JsonAdapter<PoisResponseItem.Filters?> =
      moshi.adapter(PoisResponseItem.Filters::class.java, emptySet(), "filters")

  /**
   * prices and regionIds use non-null list adapters. A JSON null for either of them throws, even
   * though leaving the key out is accepted and falls back to the constructor default.
   */
  private val listOfPriceAdapter: JsonAdapter<List<PoisResponseItem.Price>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PoisResponseItem.Price::class.java), emptySet(), "prices")

  private val nullableDiscountCardsAdapter: JsonAdapter<PoisResponseItem.DiscountCards?> =
      moshi.adapter(PoisResponseItem.DiscountCards::class.java, emptySet(), "discountCards")

  private val nullableListOfNullableAmenityAdapter: JsonAdapter<List<PoisResponseItem.Amenity?>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PoisResponseItem.Amenity::class.java), emptySet(), "amenities")

  private val nullableSurroundingsAdapter: JsonAdapter<PoisResponseItem.Surroundings?> =
      moshi.adapter(PoisResponseItem.Surroundings::class.java, emptySet(), "surroundings")

  /**
   * Int::class.javaObjectType is used because list elements must be boxed; the primitive int class
   * cannot be a type argument.
   */
  private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, Int::class.javaObjectType), emptySet(), "regionIds")

  private val nullableCoverPhotoAdapter: JsonAdapter<PoisResponseItem.CoverPhoto?> =
      moshi.adapter(PoisResponseItem.CoverPhoto::class.java, emptySet(), "coverPhoto")

  @Volatile
  private var constructorRef: Constructor<PoisResponseItem>? = null

  override fun fromJson(reader: JsonReader): PoisResponseItem {
    // A null local means the key was not seen, or that a nullable value was explicitly null.
    // Required values are checked for null only after the whole object has been read.
    var id: Int? = null
    var name: String? = null
    var description: String? = null
    var siteCode: Int? = null
    var status: String? = null
    var type: String? = null
    var modifiedDate: OffsetDateTime? = null
    var numberOfReviews: Int? = null
    var reviews: List<PoisResponseItem.Review?>? = null
    var rating: Double? = null
    var relevance: Double? = null
    var contactDetails: PoisResponseItem.ContactDetails? = null
    var location: PoisResponseItem.Location? = null
    var address: PoisResponseItem.Address? = null
    var terrain: PoisResponseItem.Terrain? = null
    var limitations: PoisResponseItem.Limitations? = null
    var filters: PoisResponseItem.Filters? = null
    var prices: List<PoisResponseItem.Price>? = null
    var discountCards: PoisResponseItem.DiscountCards? = null
    var amenities: List<PoisResponseItem.Amenity?>? = null
    var surroundings: PoisResponseItem.Surroundings? = null
    var regionIds: List<Int>? = null
    var countryId: Int? = null
    var cityId: Int? = null
    var permalink: String? = null
    var subtitle: String? = null
    var coverPhoto: PoisResponseItem.CoverPhoto? = null
    // A set bit marks a parameter with a default value that was absent from the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 when the key matches none of them.
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        // description clears no mask bit, so an absent key and a JSON null both give the item a
        // null description.
        2 -> description = nullableStringAdapter.fromJson(reader)
        3 -> {
          siteCode = nullableIntAdapter.fromJson(reader)
          // Here (1 shl 3).inv() is -9, so a mask of -1 becomes -9 and bit 3 records that sitecode
          // was present.
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        6 -> {
          modifiedDate = nullableOffsetDateTimeAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          numberOfReviews = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          reviews = nullableListOfReviewAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          rating = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          relevance = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          contactDetails = nullableContactDetailsAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        // location is required and non-null. A JSON null throws here, and a missing key throws
        // after the loop.
        12 -> location = locationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("location",
            "location", reader)
        13 -> {
          address = nullableAddressAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 13).inv()
        }
        14 -> {
          terrain = nullableTerrainAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 14).inv()
        }
        15 -> {
          limitations = nullableLimitationsAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 15).inv()
        }
        16 -> {
          filters = nullableFiltersAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 16).inv()
        }
        17 -> {
          // The null check runs before the bit is cleared, so a null prices value aborts the parse
          // and never reaches the mask update.
          prices = listOfPriceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("prices",
              "prices", reader)
          mask0 = mask0 and (1 shl 17).inv()
        }
        18 -> {
          discountCards = nullableDiscountCardsAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 18).inv()
        }
        19 -> {
          amenities = nullableListOfNullableAmenityAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 19).inv()
        }
        20 -> {
          surroundings = nullableSurroundingsAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 20).inv()
        }
        21 -> {
          regionIds = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("regionIds",
              "regionIds", reader)
          mask0 = mask0 and (1 shl 21).inv()
        }
        22 -> {
          countryId = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 22).inv()
        }
        23 -> {
          cityId = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 23).inv()
        }
        24 -> {
          permalink = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 24).inv()
        }
        25 -> {
          subtitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 25).inv()
        }
        26 -> {
          coverPhoto = nullableCoverPhotoAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 26).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName did not consume an unmatched name, so skipName must run first and skipValue
          // then discards that key's value, whatever shape it has.
          reader.skipValue()
        }
      }
    }
    // endObject consumes the closing brace, so the reader is positioned after this object when the
    // item is returned or when a missing property is reported.
    reader.endObject()
    // The constant is -1 with bits 3, 4, 6 to 11 and 13 to 26 cleared. That is -1 - (24 + 4032 +
    // 134209536) = -134213593, the value mask0 reaches only when every defaulted key was read.
    // Bits 0, 1, 2, 5 and 12 (id, name, description, type, location) are never cleared, and
    // neither are bits 27 and above, so they do not affect the comparison.
    if (mask0 == -134213593) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return PoisResponseItem(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          description = description,
          siteCode = siteCode,
          status = status,
          type = type ?: throw Util.missingProperty("type", "type", reader),
          modifiedDate = modifiedDate,
          numberOfReviews = numberOfReviews,
          reviews = reviews,
          rating = rating,
          relevance = relevance,
          contactDetails = contactDetails,
          location = location ?: throw Util.missingProperty("location", "location", reader),
          address = address,
          terrain = terrain,
          limitations = limitations,
          filters = filters,
          prices = prices as List<PoisResponseItem.Price>,
          discountCards = discountCards,
          amenities = amenities,
          surroundings = surroundings,
          regionIds = regionIds as List<Int>,
          countryId = countryId,
          cityId = cityId,
          permalink = permalink,
          subtitle = subtitle,
          coverPhoto = coverPhoto)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<PoisResponseItem> = this.constructorRef ?:
          PoisResponseItem::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, Int::class.javaObjectType, String::class.java,
          String::class.java, OffsetDateTime::class.java, Int::class.javaObjectType,
          List::class.java, Double::class.javaObjectType, Double::class.javaObjectType,
          PoisResponseItem.ContactDetails::class.java, PoisResponseItem.Location::class.java,
          PoisResponseItem.Address::class.java, PoisResponseItem.Terrain::class.java,
          PoisResponseItem.Limitations::class.java, PoisResponseItem.Filters::class.java,
          List::class.java, PoisResponseItem.DiscountCards::class.java, List::class.java,
          PoisResponseItem.Surroundings::class.java, List::class.java, Int::class.javaObjectType,
          Int::class.javaObjectType, String::class.java, String::class.java,
          PoisResponseItem.CoverPhoto::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Kotlin's defaults constructor takes every property, then an Int mask, then a marker. For
      // each set bit it ignores the passed value and uses the declared default. For example, JSON
      // lacking only "rating" leaves bit 9 set, so mask0 is -134213593 + 512 = -134213081 and
      // rating takes its default. The final null fills the marker parameter.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          description,
          siteCode,
          status,
          type ?: throw Util.missingProperty("type", "type", reader),
          modifiedDate,
          numberOfReviews,
          reviews,
          rating,
          relevance,
          contactDetails,
          location ?: throw Util.missingProperty("location", "location", reader),
          address,
          terrain,
          limitations,
          filters,
          prices,
          discountCards,
          amenities,
          surroundings,
          regionIds,
          countryId,
          cityId,
          permalink,
          subtitle,
          coverPhoto,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  /**
   * A null value is rejected rather than written as JSON null. Callers that need null output have
   * to wrap this adapter in nullSafe(), as the exception message states.
   */
  override fun toJson(writer: JsonWriter, value: PoisResponseItem?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written whether or not its value is null. What a null value produces is left to
    // each delegate adapter and to the writer's settings.
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    // The lower-case "sitecode" matches the options entry, so JSON written here can be read back
    // by fromJson.
    writer.name("sitecode")
    nullableIntAdapter.toJson(writer, value.siteCode)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value.status)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("modifiedDate")
    nullableOffsetDateTimeAdapter.toJson(writer, value.modifiedDate)
    writer.name("numberOfReviews")
    nullableIntAdapter.toJson(writer, value.numberOfReviews)
    writer.name("reviews")
    nullableListOfReviewAdapter.toJson(writer, value.reviews)
    writer.name("rating")
    nullableDoubleAdapter.toJson(writer, value.rating)
    writer.name("relevance")
    nullableDoubleAdapter.toJson(writer, value.relevance)
    writer.name("contactDetails")
    nullableContactDetailsAdapter.toJson(writer, value.contactDetails)
    writer.name("location")
    // locationAdapter is non-nullable, so the item's location is always passed straight to it
    // without a null check here.
    locationAdapter.toJson(writer, value.location)
    writer.name("address")
    nullableAddressAdapter.toJson(writer, value.address)
    writer.name("terrain")
    nullableTerrainAdapter.toJson(writer, value.terrain)
    writer.name("limitations")
    nullableLimitationsAdapter.toJson(writer, value.limitations)
    writer.name("filters")
    nullableFiltersAdapter.toJson(writer, value.filters)
    writer.name("prices")
    listOfPriceAdapter.toJson(writer, value.prices)
    writer.name("discountCards")
    nullableDiscountCardsAdapter.toJson(writer, value.discountCards)
    writer.name("amenities")
    nullableListOfNullableAmenityAdapter.toJson(writer, value.amenities)
    writer.name("surroundings")
    nullableSurroundingsAdapter.toJson(writer, value.surroundings)
    // regionIds goes through the same boxed-Int list adapter that fromJson uses, which keeps the
    // element encoding symmetric.
    writer.name("regionIds")
    listOfIntAdapter.toJson(writer, value.regionIds)
    writer.name("countryId")
    nullableIntAdapter.toJson(writer, value.countryId)
    writer.name("cityId")
    nullableIntAdapter.toJson(writer, value.cityId)
    writer.name("permalink")
    nullableStringAdapter.toJson(writer, value.permalink)
    writer.name("subtitle")
    nullableStringAdapter.toJson(writer, value.subtitle)
    writer.name("coverPhoto")
    nullableCoverPhotoAdapter.toJson(writer, value.coverPhoto)
    writer.endObject()
  }

  /**
   * The capacity of 38 equals the length of the text that is built: 21 characters for the prefix,
   * 16 for the class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(38) {
    append("GeneratedJsonAdapter(").append("PoisResponseItem").append(')')
  }
}
