/*
 * Converts offline download types to and from React bridge maps and arrays. Progress, success and
 * error values become maps keyed by packageId for JS. A map from JS is read into an
 * OfflinePackage, and any missing string field throws. Downloaded packages, whether one success or
 * the whole list, share the one layout that packageToMap builds.
 */
package mapping

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import downloads.DownloadProgress
import downloads.DownloadedPackage
import downloads.OfflinePackage
import errors.DownloadError
import nl.taltenor.camperplaats.react.asWritableArray
import offline.OfflineDbLocation

/** The offline types to and from the maps and arrays that JS sends and gets. */
object OfflineBridgeMapper {
  fun progressToArray(downloadsProgress: List<DownloadProgress>): WritableArray =
    downloadsProgress.map {
      Arguments.createMap().apply {
        putInt("packageId", it.packageId)
        // The state goes by its enum name, Queued or Downloading, and the progress as the 0 to 1
        // fraction.
        putString("state", it.state.state.name)
        putDouble("progress", it.state.progress)
      }
    }.asWritableArray()

  /**
   * The argument replaces the package's own packageId, so the map always names the download that
   * was asked about.
   */
  fun successToMap(packageId: Int, downloadedPackage: DownloadedPackage): WritableMap =
    packageToMap(downloadedPackage.copy(packageId = packageId))

  fun errorToMap(packageId: Int, error: DownloadError): WritableMap =
    Arguments.createMap().apply {
      putInt("packageId", packageId)
      putString("error", error.name)
    }

  /** Throws when a field is missing or of another type. */
  fun toOfflinePackage(map: ReadableMap) = OfflinePackage(
    map.getInt("id"),
    map.getString("name")!!,
    map.getString("date")!!,
    map.getString("geoUrl")!!,
    map.getString("potUrl")!!,
    map.getString("tilesUrl")!!,
    map.getString("photosUrl")!!,
    map.getString("boundingBox")!!)

  /**
   * The database path that JS gets as a module constant, so that it can open the same file.
   */
  fun constants(location: OfflineDbLocation) = mapOf("offlineDbPath" to location.path)

  fun packagesToArray(packages: List<DownloadedPackage>): WritableArray = packages.map(::packageToMap).asWritableArray()

  private fun packageToMap(downloadedPackage: DownloadedPackage): WritableMap =
    Arguments.createMap().apply {
      putInt("packageId", downloadedPackage.packageId)
      putString("name", downloadedPackage.name)
      putString("lastUpdated", downloadedPackage.lastUpdated)
      putInt("usedSpace", downloadedPackage.usedSpace)
      putString("tilesDir", downloadedPackage.tilesDir)
      putString("photosDir", downloadedPackage.photosDir)
      putString("boundingBox", downloadedPackage.boundingBox)
    }
}
