/*
 * Checks the Moshi adapters for two response types, with the app's adapter ahead of the reflective
 * Kotlin factory. A missing prices key gives an empty list, while an explicit null is rejected. A
 * missing location fails, and a date without a UTC offset cannot be read.
 */
package nl.taltenor.camperplaats.data.network.response

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import nl.taltenor.camperplaats.data.network.MoshiAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ResponseAdaptersTest {
  /**
   * addLast puts the reflective factory after every other adapter, so the app's adapter is tried
   * first.
   */
  private val moshi = Moshi.Builder().add(MoshiAdapter()).addLast(KotlinJsonAdapterFactory()).build()

  @Test
  fun requiredFieldsNullListsAndDatesWithoutOffsetAreRejected() {
    val pois = moshi.adapter(PoisResponseItem::class.java)
    // The poi text lacks its closing brace, which each call appends after any extra fields.
    val poi = """{"id": 1, "name": "P", "description": null, "type": "t", "location": {"lat": 1.0, "lon": 2.0}"""
    assertEquals(emptyList<PoisResponseItem.Price>(), pois.fromJson("$poi}")!!.prices)
    assertEquals("Non-null value 'prices' was null at \$.prices",
      assertThrows(JsonDataException::class.java) { pois.fromJson("""$poi, "prices": null}""") }.message)
    assertEquals("Required value 'location' missing at \$",
      assertThrows(JsonDataException::class.java) { pois.fromJson("""{"id": 1, "name": "P", "description": null, "type": "t"}""") }.message)

    val places = moshi.adapter(GeolocationsResponseItem::class.java)
    assertThrows(JsonDataException::class.java) {
      places.fromJson("""{"id": "a", "name": "A", "type": "city", "location": {"lon": 1.0, "lat": 2.0}, "modifiedDate": "2024-01-01T00:00:00"}""")
    }
  }
}
