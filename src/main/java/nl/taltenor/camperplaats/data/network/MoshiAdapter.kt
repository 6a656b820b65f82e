/*
 * Lets Moshi convert OffsetDateTime values to and from ISO-8601 strings that carry an offset. Null
 * passes through unchanged in both directions.
 */
package nl.taltenor.camperplaats.data.network

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

class MoshiAdapter {
    companion object {
        private val isoFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME
    }

    @FromJson
    fun fromJson(element: String?): OffsetDateTime? {
        // A string that does not match the ISO offset format throws DateTimeParseException.
        return element?.let { isoFormatter.parse(element, OffsetDateTime::from) }
    }

    @ToJson
    fun toJson(element: OffsetDateTime?): String? {
        return element?.format(isoFormatter)
    }
}
