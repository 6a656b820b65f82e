/*
 * Downloads an offline package's tile and photo archives into app storage as a WorkManager job,
 * then saves the package's details. buildInputData packs the package into string-keyed Data, and
 * doWork reads the same keys back, so the two key sets must stay identical. doWork checks its
 * input, prepares the tiles and photos folders, and cleans an existing copy if needed. It then
 * downloads while reporting progress, measures the folders, saves the package and returns a
 * summary. Any exception cleans the package and fails the work.
 */
package nl.taltenor.camperplaats.workers

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import model.OfflinePackage
import notification.NotificationHelper
import offline.R
import org.threeten.bp.OffsetDateTime
import storage.TileStorage
import usecase.CleanPackage
import usecase.DownloadAndSaveZips
import usecase.UpdateAndSavePackage
import utils.FileUtils
import java.io.File

class DownloadPackageWorker(
  context: Context,
  params: WorkerParameters,
  private val updateAndSavePackage: UpdateAndSavePackage,
  private val downloadAndSaveZips: DownloadAndSaveZips,
  private val cleanPackage: CleanPackage
) : CoroutineWorker(context, params) {

  companion object {
    /**
     * The date is stored with toString, so OffsetDateTime.parse in doWork can read it back in the
     * same ISO form.
     */
    fun buildInputData(offlinePackage: OfflinePackage, storageAbsolutePath: String): Data {
      return Data.Builder()
        .putInt("download-package-worker-id", offlinePackage.id)
        .putString("download-package-worker-storage-path", storageAbsolutePath)
        .putBoolean("download-package-worker-is-downloaded", offlinePackage.isDownloaded)
        .putString("download-package-worker-date", offlinePackage.date.toString())
        .putString("download-package-worker-name", offlinePackage.name)
        .putString("download-package-worker-geo-url", offlinePackage.geoUrl)
        .putString("download-package-worker-pot-url", offlinePackage.potUrl)
        .putString("download-package-worker-tiles-url", offlinePackage.tilesUrl)
        .putString("download-package-worker-photos-url", offlinePackage.photosUrl)
        .putString("download-package-worker-bounding-box", offlinePackage.boundingBox)
        .build()
    }
  }

  override suspend fun doWork(): Result {
    val id = inputData.getInt("download-package-worker-id", -1)
    val storagePath = inputData.getString("download-package-worker-storage-path") ?: ""

    // -1 is the default for a missing id, and an empty string comes from a missing path; either
    // one fails the work before anything is touched on disk.
    if (id == -1) return Result.failure()
    if (storagePath.isEmpty()) return Result.failure()

    val storage = File(storagePath)
    val tilesDir = TileStorage.tilesDir(storage, id)
    val photosDir = TileStorage.photosDir(storage, id)
    // Checked before the folders are made below.
    val wasOnDisk = tilesDir.exists() && photosDir.exists()
    // listFiles returns null when the path is missing or is not a directory, so mkdirs only runs
    // in that case and existing contents are left alone.
    if (tilesDir.listFiles() == null) tilesDir.mkdirs()
    if (photosDir.listFiles() == null) photosDir.mkdirs()

    val isDownloaded = inputData.getBoolean("download-package-worker-is-downloaded", false)
    val date = inputData.getString("download-package-worker-date")
    val name = inputData.getString("download-package-worker-name") ?: ""
    val geoUrl = inputData.getString("download-package-worker-geo-url") ?: ""
    val potUrl = inputData.getString("download-package-worker-pot-url") ?: ""
    val tilesUrl = inputData.getString("download-package-worker-tiles-url") ?: ""
    val photosUrl = inputData.getString("download-package-worker-photos-url") ?: ""
    val boundingBox = inputData.getString("download-package-worker-bounding-box") ?: ""

    return try {
      val foregroundInfo = NotificationHelper.createForegroundInfo(
        this, "download-package-worker", R.string.offline_manager_notification_title)
      // Runs the work as a foreground job with the notification built above.
      setForeground(foregroundInfo)

      Log.d("SDF", "download-package-worker worker running id: $id")

      // An already downloaded package still present on disk is cleaned before downloading again
      val isDownloadedOnDisk = isDownloaded && wasOnDisk
      if (isDownloadedOnDisk) {
        val params = CleanPackage.Params(id, storage, false)
        cleanPackage(params)
      }

      // isDownloadedOnDisk is passed on, and each completedUnit is published as a progress Double
      // that observers of this work can read.
      downloadAndSaveZips(DownloadAndSaveZips.Params(id, isDownloadedOnDisk, storage, tilesUrl, photosUrl) { completedUnit ->
        setProgress(Data.Builder()
          .putDouble("download-package-worker-completed-unit", completedUnit)
          .build())
      })

      // The total size of both folders after the download is what gets saved and returned as the
      // space used.
      val spaceUsed = FileUtils.size(tilesDir) + FileUtils.size(photosDir)
      // A missing or malformed date string throws here, which sends the work to the catch block
      // and cleans the freshly downloaded files.
      val dateDate = OffsetDateTime.parse(date)

      val params = UpdateAndSavePackage.Params(
        id, dateDate, name, geoUrl, potUrl, spaceUsed,
        tilesDir, photosDir, boundingBox)
      updateAndSavePackage(params)

      // Echoes the raw date string rather than the parsed value, along with the folder paths from
      // FileUtils.path.
      val outputData = Data.Builder()
        .putString("download-package-worker-last-updated-date", date)
        .putString("download-package-worker-name", name)
        .putInt("download-package-worker-space-used", spaceUsed)
        .putString("download-package-worker-tiles-dir", FileUtils.path(tilesDir))
        .putString("download-package-worker-photos-dir", FileUtils.path(photosDir))
        .putString("download-package-worker-bounding-box", boundingBox)
        .build()

      Result.success(outputData)
    } catch (e: Exception) {
      // This call relies on the Params default for the third argument, while the clean before the
      // download passes false explicitly.
      cleanPackage(CleanPackage.Params(id, storage))
      Log.e("SDF", e.stackTraceToString())
      Result.failure()
    }
  }
}
