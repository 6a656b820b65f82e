/*
 * Describes the JSON shape of one point-of-interest record for Moshi to decode, as a root data
 * class with a nested data class for each sub-object. Moshi reads a JSON object into
 * PoisResponseItem, then into nested types for fields such as location, prices and filters,
 * matching each constructor parameter to the JSON key in its @Json name. At the root, only id,
 * name, type and location are both non-nullable and without a default, so a record missing any of
 * them fails to decode. OffsetDateTime fields need an adapter for that type registered with the
 * Moshi instance.
 */
package nl.taltenor.camperplaats.data.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.threeten.bp.OffsetDateTime

/**
 * The generated adapter maps keys that differ from property names, such as "sitecode" to siteCode.
 * When the prices or regionIds key is absent, the field falls back to an empty list. An explicit
 * JSON null for either is still rejected, because their types are non-nullable. description is
 * nullable but has no default.
 */
@JsonClass(generateAdapter = true)
data class PoisResponseItem(
    @Json(name = "id") val id: Int,
    @Json(name = "name") val name: String,
    @Json(name = "description") val description: String?,
    @Json(name = "sitecode") val siteCode: Int? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "type") val type: String,
    @Json(name = "modifiedDate") val modifiedDate: OffsetDateTime? = null,
    @Json(name = "numberOfReviews") val numberOfReviews: Int? = null,
    @Json(name = "reviews") val reviews: List<Review?>? = null,
    @Json(name = "rating") val rating: Double? = null,
    @Json(name = "relevance") val relevance: Double? = null,
    @Json(name = "contactDetails") val contactDetails: ContactDetails? = null,
    @Json(name = "location") val location: Location,
    @Json(name = "address") val address: Address? = null,
    @Json(name = "terrain") val terrain: Terrain? = null,
    @Json(name = "limitations") val limitations: Limitations? = null,
    @Json(name = "filters") val filters: Filters? = null,
    @Json(name = "prices") val prices: List<Price> = emptyList(),
    @Json(name = "discountCards") val discountCards: DiscountCards? = null,
    @Json(name = "amenities") val amenities: List<Amenity?>? = null,
    @Json(name = "surroundings") val surroundings: Surroundings? = null,
    @Json(name = "regionIds") val regionIds: List<Int> = emptyList(),
    @Json(name = "countryId") val countryId: Int? = null,
    @Json(name = "cityId") val cityId: Int? = null,
    @Json(name = "permalink") val permalink: String? = null,
    @Json(name = "subtitle") val subtitle: String? = null,
    @Json(name = "coverPhoto") val coverPhoto: CoverPhoto? = null
) {

    // Every field is optional, and the reviews list also allows null elements. Dates are kept as
    // raw strings here, unlike the OffsetDateTime fields elsewhere. This class has no @JsonClass
    // annotation, so no adapter is generated for it at build time.
    data class Review(
        @Json(name = "createdDate") val createdDate: String? = null,
        @Json(name = "id") val id: Int? = null,
        @Json(name = "modifiedDate") val modifiedDate: String? = null,
        @Json(name = "originalLocale") val originalLocale: String? = null,
        @Json(name = "originalText") val originalText: String? = null,
        @Json(name = "rating") val rating: Double? = null,
        @Json(name = "replyId") val replyId: Int? = null,
        @Json(name = "text") val text: String? = null,
        @Json(name = "user") val user: User? = null
    ) {
        /**
         * Holds only the reviewer's screenName. A null user leaves a review with no reviewer
         * details.
         */
        data class User(
            @Json(name = "screenName") val screenName: String? = null
        )
    }

    // Both contact fields are optional, so a POI may carry neither email nor phone.
    @JsonClass(generateAdapter = true)
    data class ContactDetails(
        @Json(name = "email") val email: String? = null,
        @Json(name = "phoneNumber") val phoneNumber: String? = null
    )

    // lat and lon are non-null Doubles with no defaults. A missing coordinate makes decoding the
    // whole enclosing item fail, so every decoded POI has a position.
    @JsonClass(generateAdapter = true)
    data class Location(
        @Json(name = "lat") val lat: Double,
        @Json(name = "lon") val lon: Double
    )

    // houseNumber is a String, so non-numeric values decode without error.
    @JsonClass(generateAdapter = true)
    data class Address(
        @Json(name = "zipCode") val zipCode: String? = null,
        @Json(name = "houseNumber") val houseNumber: String? = null,
        @Json(name = "street") val street: String? = null,
    )

    // Each flag is a Boolean?, so null (key absent) stays distinct from an explicit false.
    @JsonClass(generateAdapter = true)
    data class Terrain(
        @Json(name = "illuminated") val illuminated: Boolean? = null,
        @Json(name = "hardened") val hardened: Boolean? = null,
        @Json(name = "grass") val grass: Boolean? = null,
        @Json(name = "security") val security: Boolean? = null,
        @Json(name = "onMixParking") val onMixParking: Boolean? = null,
        @Json(name = "especiallyForCampers") val especiallyForCampers: Boolean? = null
    )

    // maximumStay is an Int here, while Filters.maxHoursToStay is a String.
    @JsonClass(generateAdapter = true)
    data class Limitations(
        @Json(name = "numberOfCamperSpots") val numberOfCamperSpots: Int? = null,
        @Json(name = "maximumCamperLength") val maximumCamperLength: Int? = null,
        @Json(name = "maximumStay") val maximumStay: Int? = null,
    )

    // Inside this class, Price resolves to the nested Filters.Price, not the outer
    // PoisResponseItem.Price, because the inner name shadows the outer one. This class has no
    // @JsonClass annotation either.
    data class Filters(
        @Json(name = "maxCamperLength") val maxCamperLength: Int? = null,
        @Json(name = "maxCamperSpots") val maxCamperSpots: Int? = null,
        @Json(name = "maxHoursToStay") val maxHoursToStay: String? = null,
        @Json(name = "numberOfReviews") val numberOfReviews: Int? = null,
        @Json(name = "poiType") val poiType: String? = null,
        @Json(name = "prices") val prices: List<Price?>? = null,
        @Json(name = "properties") val properties: List<String?>? = null,
        @Json(name = "rating") val rating: Double? = null
    ) {
        // Unlike the outer Price, every field is optional and the dates stay raw strings.
        data class Price(
            @Json(name = "dateFrom") val dateFrom: String? = null,
            @Json(name = "dateTo") val dateTo: String? = null,
            @Json(name = "discount") val discount: Boolean? = null,
            @Json(name = "price") val price: Double? = null
        )
    }

    // totalPrice, startDate, endDate and currency are required. Because prices is a List<Price>
    // with non-null elements, one incomplete entry makes the whole item fail to decode.
    @JsonClass(generateAdapter = true)
    data class Price(
        @Json(name = "totalPrice") val totalPrice: Double,
        @Json(name = "touristTaxPrice") val touristTaxPrice: Double? = null,
        @Json(name = "perNightPrice") val perNightPrice: Double? = null,
        @Json(name = "startDate") val startDate: OffsetDateTime,
        @Json(name = "endDate") val endDate: OffsetDateTime,
        @Json(name = "currency") val currency: String
    )

    // Each card flag is a Boolean?, read under its JSON key as given. null means the key was
    // absent.
    @JsonClass(generateAdapter = true)
    data class DiscountCards(
        @Json(name = "bestDeal") val bestDeal: Boolean? = null,
        @Json(name = "campingCheque") val campingCheque: Boolean? = null,
        @Json(name = "nkc") val nkc: Boolean? = null,
        @Json(name = "svr") val svr: Boolean? = null,
        @Json(name = "cke") val cke: Boolean? = null,
        @Json(name = "ccc") val ccc: Boolean? = null,
        @Json(name = "cci") val cci: Boolean? = null,
        @Json(name = "asci") val asci: Boolean? = null
    )

    // priceStatus is kept as a raw string and is not mapped to a fixed set of values.
    @JsonClass(generateAdapter = true)
    data class Amenity(
        @Json(name = "name") val name: String? = null,
        @Json(name = "priceStatus") val priceStatus: String? = null
    )

    // Each nearby feature is a Boolean?, so null means unknown rather than not near.
    @JsonClass(generateAdapter = true)
    data class Surroundings(
        @Json(name = "swimmingPoolNear") val swimmingPoolNear: Boolean? = null,
        @Json(name = "fishingNear") val fishingNear: Boolean? = null,
        @Json(name = "cyclingNear") val cyclingNear: Boolean? = null,
        @Json(name = "hikingNear") val hikingNear: Boolean? = null,
        @Json(name = "skiingNear") val skiingNear: Boolean? = null,
        @Json(name = "supermarketNear") val supermarketNear: Boolean? = null,
        @Json(name = "cityNear") val cityNear: Boolean? = null,
        @Json(name = "restaurantNear") val restaurantNear: Boolean? = null,
        @Json(name = "marinaNear") val marinaNear: Boolean? = null
    )

    // All fields are optional, so a cover photo object may arrive without a url. createdDate is
    // parsed as an OffsetDateTime, unlike the string dates in Review.
    @JsonClass(generateAdapter = true)
    data class CoverPhoto(
        @Json(name = "url") val url: String? = null,
        @Json(name = "height") val height: Int? = null,
        @Json(name = "width") val width: Int? = null,
        @Json(name = "createdDate") val createdDate: OffsetDateTime? = null
    )
}
