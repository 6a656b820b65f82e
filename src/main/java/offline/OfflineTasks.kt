/*
 * Runs offline package downloads as unique WorkManager jobs, one per package id, and relays their
 * state to listeners. download stores the token, queues the worker on an IO coroutine and follows
 * the job's WorkInfo flow until it finishes. Each update refreshes the shared progress map, then
 * reports either the list of active downloads or a final success or error. Deleting, listing and
 * the storage choice use the Room database and shared preferences.
 */
package offline

import android.content.Context
import android.os.Environment
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import database.CamperDatabase
import database.PackageEntity
import downloads.DownloadInProgress
import downloads.DownloadProgress
import downloads.DownloadedPackage
import downloads.OfflinePackage
import errors.DownloadError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch
import nl.taltenor.camperplaats.workers.DownloadPackageWorker
import org.threeten.bp.OffsetDateTime
import storage.StorageMedia
import usecase.CleanPackage
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The offline package downloads: queues the download worker, follows its work and tells the listeners. */
class OfflineTasks(
  private val context: Context,
  private val database: CamperDatabase,
  private val cleanPackage: CleanPackage
) {
  /**
   * SupervisorJob keeps one failed download or delete coroutine from cancelling the others; IO
   * suits the database and blocking WorkManager calls.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private val listeners = CopyOnWriteArrayList<OfflineTasksListener>()
  /**
   * Guarded by its own lock because the flows of several packages update it from IO threads;
   * insertion order sets the order of reported downloads.
   */
  private val progress = LinkedHashMap<Int, DownloadProgress>()
  private val preferences = context.getSharedPreferences("offline-tasks", Context.MODE_PRIVATE)

  /** The token of the latest download request, which the package server is sent. */
  @Volatile
  var authToken = ""
    private set

  fun addListener(listener: OfflineTasksListener) {
    listeners += listener
  }

  fun download(offlinePackage: OfflinePackage, authToken: String) {
    // Parsed here, so that a date that does not parse reaches the caller's catch.
    val date = OffsetDateTime.parse(offlinePackage.date)
    // Stored before queuing so that a worker that starts at once already reads this request's
    // token.
    this.authToken = authToken
    scope.launch {
      val id = offlinePackage.id
      // isDownloaded is true when a record with this id already exists in the database.
      val input = model.OfflinePackage(
        id, database.offlineDao().packageById(id) != null, date,
        offlinePackage.name, offlinePackage.geoUrl, offlinePackage.potUrl, offlinePackage.tilesUrl,
        offlinePackage.photosUrl, offlinePackage.boundingBox)
      val request = OneTimeWorkRequestBuilder<DownloadPackageWorker>()
        .setInputData(DownloadPackageWorker.buildInputData(input, storageDir().absolutePath))
        .build()
      val workManager = WorkManager.getInstance(context)
      // A download of this package that is still queued or running is kept.
      workManager.enqueueUniqueWork(workName(id), ExistingWorkPolicy.KEEP, request).result.get()
      // Only the first WorkInfo for the name is used; transformWhile emits the finished state too,
      // then stops collecting so the coroutine ends.
      workManager.getWorkInfosForUniqueWorkFlow(workName(id))
        .mapNotNull { it.firstOrNull() }
        .transformWhile { emit(it); !it.state.isFinished }
        .collect { onWorkInfo(id, it) }
    }
  }

  private fun onWorkInfo(id: Int, info: WorkInfo) {
    // Running work reports the worker's completed fraction, 0.0 until one is published; enqueued
    // or blocked work counts as queued, and finished states give null.
    val inProgress = when (info.state) {
      WorkInfo.State.RUNNING -> DownloadInProgress(DownloadInProgress.State.Downloading,
        info.progress.getDouble("download-package-worker-completed-unit", 0.0))
      WorkInfo.State.ENQUEUED, WorkInfo.State.BLOCKED -> DownloadInProgress(DownloadInProgress.State.Queued, 0.0)
      else -> null
    }
    val downloads = synchronized(progress) {
      // A finished download leaves the map: with packages 3 and 5 active, once 3 succeeds later
      // progress lists hold only 5.
      if (inProgress != null) progress[id] = DownloadProgress(id, inProgress) else progress.remove(id)
      progress.values.toList()
    }
    // Finished states go to the success or error callbacks; any other state sends the full list of
    // active downloads.
    when (info.state) {
      WorkInfo.State.SUCCEEDED -> listeners.forEach { it.onDownloadSuccess(id, info.outputData.toDownloadedPackage(id)) }
      WorkInfo.State.FAILED -> listeners.forEach { it.onDownloadError(id, DownloadError.Failed) }
      WorkInfo.State.CANCELLED -> listeners.forEach { it.onDownloadError(id, DownloadError.Cancelled) }
      else -> listeners.forEach { it.onProgressUpdate(downloads) }
    }
  }

  fun cancel(packageId: Int) {
    WorkManager.getInstance(context).cancelUniqueWork(workName(packageId))
  }

  fun delete(packageId: Int, callback: (Boolean) -> Unit) {
    scope.launch {
      // The medium that the package is on: its tiles folder is <medium>/offline/tiles/<id>.
      val storage = database.offlineDao().packageById(packageId)?.let { File(it.tilesDir).parentFile?.parentFile } ?: storageDir()
      // Any exception from cleaning becomes false; the callback runs on an IO thread.
      callback(runCatching { cleanPackage(CleanPackage.Params(packageId, storage)) }.isSuccess)
    }
  }

  fun downloadedPackages(): List<DownloadedPackage> = database.offlineDao().packages().map { it.toDownloadedPackage() }

  /**
   * No saved choice means internal storage; a saved name that is no enum constant makes valueOf
   * throw.
   */
  fun storagePreference(): StorageMedia.Type =
    preferences.getString(STORAGE_KEY, null)?.let(StorageMedia.Type::valueOf) ?: StorageMedia.Type.Internal

  fun hasAdditionalStorageOption() = availableMedia().size > 1

  fun requestStorageMedia(callback: (List<StorageMedia>) -> Unit) = callback(availableMedia())

  fun setStorage(storageMedia: StorageMedia) {
    preferences.edit().putString(STORAGE_KEY, storageMedia.type.name).apply()
  }

  /** The app's internal files, and a removable card when the device has one. */
  private fun availableMedia(): List<StorageMedia> =
    listOf(StorageMedia(StorageMedia.Type.Internal, context.filesDir)) +
      listOfNotNull(context.getExternalFilesDirs(null).firstOrNull { it != null && Environment.isExternalStorageRemovable(it) })
        .map { StorageMedia(StorageMedia.Type.SdCard, it) }

  private fun storageDir(): File {
    val media = availableMedia()
    // A preferred card that has been removed is absent from the list, so the first medium,
    // internal files, is used.
    return File((media.firstOrNull { it.type == storagePreference() } ?: media.first()).dir, "offline")
  }

  private fun workName(packageId: Int) = "offline-package-$packageId"

  /**
   * Missing output keys become empty strings or 0.
   */
  private fun androidx.work.Data.toDownloadedPackage(id: Int) = DownloadedPackage(
    id,
    getString("download-package-worker-name") ?: "",
    getString("download-package-worker-last-updated-date") ?: "",
    getInt("download-package-worker-space-used", 0),
    getString("download-package-worker-tiles-dir") ?: "",
    getString("download-package-worker-photos-dir") ?: "",
    getString("download-package-worker-bounding-box") ?: "")

  private fun PackageEntity.toDownloadedPackage() =
    DownloadedPackage(id, name, lastUpdated, spaceUsed, tilesDir, photosDir, boundingBox)

  private companion object {
    const val STORAGE_KEY = "storage"
  }
}
