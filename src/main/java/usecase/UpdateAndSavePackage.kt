/*
 * invoke runs on the IO dispatcher. It fetches the places list from geoUrl and the POI list from
 * potUrl, maps each item to a row keyed by the package id, and passes the package record and both
 * row lists to the DAO's replacePackage in a single call. Each row holds a few columns plus the
 * whole item serialized back to JSON, so the full item can be read back later.
 */
package usecase

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import database.CamperDatabase
import database.GeolocationEntity
import database.PackageEntity
import database.PoiEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import nl.taltenor.camperplaats.data.network.MoshiAdapter
import nl.taltenor.camperplaats.data.network.response.GeolocationsResponseItem
import nl.taltenor.camperplaats.data.network.response.PoisResponseItem
import org.threeten.bp.OffsetDateTime
import java.io.File

/** Downloads a package's places and POIs and saves them, with the package's record, in the offline database. */
class UpdateAndSavePackage(private val database: CamperDatabase, private val authToken: () -> String) {

  class Params(
    val id: Int,
    val date: OffsetDateTime,
    val name: String,
    val geoUrl: String,
    val potUrl: String,
    val spaceUsed: Int,
    val tilesDir: File,
    val photosDir: File,
    val boundingBox: String
  )

  /**
   * add places MoshiAdapter ahead of the reflective Kotlin factory added by addLast, so its
   * adapters win for any type both could handle.
   */
  private val moshi = Moshi.Builder().add(MoshiAdapter()).addLast(KotlinJsonAdapterFactory()).build()
  private val geolocationAdapter = moshi.adapter(GeolocationsResponseItem::class.java)
  private val poiAdapter = moshi.adapter(PoisResponseItem::class.java)
  /**
   * The list adapters need a parameterized type, because a class literal loses List's element type
   * to erasure.
   */
  private val geolocationsAdapter: JsonAdapter<List<GeolocationsResponseItem>> =
    moshi.adapter(Types.newParameterizedType(List::class.java, GeolocationsResponseItem::class.java))
  private val poisAdapter: JsonAdapter<List<PoisResponseItem>> =
    moshi.adapter(Types.newParameterizedType(List::class.java, PoisResponseItem::class.java))

  suspend operator fun invoke(params: Params) = withContext(Dispatchers.IO) {
    // Both files are parsed before anything is written, so a bad file leaves the database as it was.
    val geolocations = fetch(params.geoUrl, geolocationsAdapter)
    val pois = fetch(params.potUrl, poisAdapter)
    /**
     * The date is stored as OffsetDateTime's ISO-8601 text, and both folders are stored as
     * absolute paths.
     */
    database.offlineDao().replacePackage(
      PackageEntity(params.id, params.name, params.date.toString(), params.spaceUsed,
        params.tilesDir.absolutePath, params.photosDir.absolutePath, params.boundingBox),
      geolocations.map {
        // A null modifiedDate stays a null column rather than the text "null".
        GeolocationEntity(params.id, it.id, it.name, it.type, it.location.lat, it.location.lon,
          it.modifiedDate?.toString(), geolocationAdapter.toJson(it))
      },
      pois.map {
        PoiEntity(params.id, it.id, it.name, it.type, it.location.lat, it.location.lon,
          it.modifiedDate?.toString(), poiAdapter.toJson(it))
      })
  }

  /**
   * The whole body is read into memory as text. fromJson returns null for a body that is the JSON
   * literal null, and the elvis turns that into IllegalArgumentException. Malformed JSON throws
   * from Moshi itself.
   */
  private fun <T> fetch(url: String, adapter: JsonAdapter<T>): T =
    openUrl(url, authToken()).inputStream.use { adapter.fromJson(it.bufferedReader().readText()) }
      ?: throw IllegalArgumentException("$url holds no list")
}
