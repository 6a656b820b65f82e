/*
 * Models one geolocation item of a JSON response as immutable data that Moshi maps, with each JSON
 * name equal to its property name. id, name, type and location must be present. The other
 * properties fall back to null when absent, or to an empty list for parents.
 */
package nl.taltenor.camperplaats.data.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.threeten.bp.OffsetDateTime

@JsonClass(generateAdapter = true)
data class GeolocationsResponseItem(
    @Json(name = "id") val id: String,
    @Json(name = "shortName") val shortName: String? = null,
    @Json(name = "name") val name: String,
    @Json(name = "type") val type: String,
    @Json(name = "modifiedDate") val modifiedDate: OffsetDateTime? = null,
    @Json(name = "permalink") val permalink: String? = null,
    @Json(name = "level") val level: Int? = null,
    @Json(name = "location") val location: Location,
    @Json(name = "parents") val parents: List<Parent> = emptyList(),
    @Json(name = "subtitle") val subtitle: String? = null,
    @Json(name = "coverPhoto") val coverPhoto: CoverPhoto? = null
) {
    @JsonClass(generateAdapter = true)
    data class Parent(
        @Json(name = "id") val id: String,
        @Json(name = "type") val type: String
    )

    /**
     * Every cover photo field is optional, so an empty object parses to all nulls.
     */
    @JsonClass(generateAdapter = true)
    data class CoverPhoto(
        @Json(name = "url") val url: String? = null,
        @Json(name = "height") val height: Int? = null,
        @Json(name = "width") val width: Int? = null,
        @Json(name = "createdDate") val createdDate: OffsetDateTime? = null
    )

    /**
     * Both coordinates are required, non-nullable doubles.
     */
    @JsonClass(generateAdapter = true)
    data class Location(
        @Json(name = "lon") val lon: Double,
        @Json(name = "lat") val lat: Double
    )
}
