/*
 * React Native native module that exposes offline package downloads to JavaScript. At construction
 * the init block registers a listener on offlineTasks that maps progress, success and error
 * callbacks to bridge data and emits them as events. The @ReactMethod functions convert JS numbers
 * to int ids, forward to offlineTasks, and answer through promises where one is passed. Constants
 * describing the offline database location are exported through getConstants.
 */
package nl.taltenor.camperplaats.react.modules.offline

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import events.EventEmitter
import mapping.OfflineBridgeMapper
import dialogs.StorageDialogs
import offline.OfflineDbLocation
import offline.OfflineTasks
import offline.OfflineTasksListener
import downloads.DownloadProgress
import downloads.DownloadedPackage
import errors.DownloadError

class OfflineBridgeModule(
  val context: ReactApplicationContext?,
  private val offlineTasks: OfflineTasks,
  private val offlineDBLocation: OfflineDbLocation
) : ReactContextBaseJavaModule(context) {

  companion object {
    /**
     * Event names passed to EventEmitter.sendEvent; JS listeners receive exactly these strings.
     */
    private const val EVENT_ON_DOWNLOAD_PROGRESS_UPDATE = "onDownloadProgressUpdate"
    private const val EVENT_ON_DOWNLOAD_SUCCESS = "onDownloadSuccess"
    private const val EVENT_ON_DOWNLOAD_ERROR = "onDownloadError"
  }

  interface ModuleFactory {
    fun createModule(context: ReactApplicationContext): OfflineBridgeModule
  }

  /**
   * The listener is added once per module instance. If context is null, the mapped payload is
   * still built but no event is sent.
   */
  init {
    offlineTasks.addListener(object : OfflineTasksListener {
      override fun onProgressUpdate(downloadsProgress: List<DownloadProgress>) {
        OfflineBridgeMapper.progressToArray(downloadsProgress).let { progress ->
          context?.let { EventEmitter.sendEvent(it, EVENT_ON_DOWNLOAD_PROGRESS_UPDATE, progress) }
        }
      }

      override fun onDownloadSuccess(packageId: Int, downloadedPackage: DownloadedPackage) {
        OfflineBridgeMapper.successToMap(packageId, downloadedPackage).let { success ->
          context?.let { EventEmitter.sendEvent(it, EVENT_ON_DOWNLOAD_SUCCESS, success) }
        }
      }

      override fun onDownloadError(packageId: Int, error: DownloadError) {
        OfflineBridgeMapper.errorToMap(packageId, error).let { failure ->
          context?.let { EventEmitter.sendEvent(it, EVENT_ON_DOWNLOAD_ERROR, failure) }
        }
      }
    })
  }

  /**
   * React Native exposes the module to JS under this name, not the class name.
   */
  override fun getName() = "OfflineModule"

  @ReactMethod
  fun cancelDownload(taskId: Double) {
    // JS numbers arrive as Double, and toInt drops any fractional part before the id reaches
    // offlineTasks.
    offlineTasks.cancel(taskId.toInt())
  }

  @ReactMethod
  fun deletePackage(packageId: Double, promise: Promise) {
    // The promise resolves with whatever value the delete callback delivers. This method never
    // rejects it.
    offlineTasks.delete(packageId.toInt()) { result ->
      promise.resolve(result)
    }
  }

  @ReactMethod
  fun downloadPackage(packageDict: ReadableMap, authToken: String) {
    // No promise is passed here, so a mapping or download failure is only logged and JS receives
    // no error. Progress and outcome come back through the events.
    try {
      val offlinePackage = OfflineBridgeMapper.toOfflinePackage(packageDict)

      offlineTasks.download(offlinePackage, authToken)
    } catch (e: Exception) {
      Log.e("downloadPackage", "Cannot parse package $e")
    }
  }

  override fun getConstants(): Map<String, String> {
    // Returned as the module's constants map, which React Native hands to JS.
    return OfflineBridgeMapper.constants(offlineDBLocation)
  }

  @ReactMethod
  fun getDownloadedPackages(promise: Promise) {
    try {
      val packages = offlineTasks.downloadedPackages()
      // Any exception from reading or mapping the packages rejects the promise instead of escaping
      // to the bridge.
      promise.resolve(OfflineBridgeMapper.packagesToArray(packages))

    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun getStoragePreference(promise: Promise) {
    // Resolves with the enum constant's name as a string.
    promise.resolve(offlineTasks.storagePreference().name)
  }

  @ReactMethod
  fun hasAdditionalStorageOption(promise: Promise) {
    promise.resolve(offlineTasks.hasAdditionalStorageOption())
  }

  @ReactMethod
  fun requestStoragePreferenceChange(promise: Promise) {
    // Resolves with the medium the user picks, or the unchanged one when the dialog is dismissed;
    // with no current activity the promise is rejected.
    offlineTasks.requestStorageMedia { availableMedia ->
      currentActivity?.let { activity ->
        StorageDialogs.show(activity, availableMedia, { promise.resolve(offlineTasks.storagePreference().name) }) { newStorageMedia ->
          offlineTasks.setStorage(newStorageMedia)
          // The medium is stored before the promise resolves, and the resolved value is the type
          // name of the chosen medium.
          promise.resolve(newStorageMedia.type.name)
        }
      } ?: promise.reject("E_NO_ACTIVITY", "No activity to show the storage dialog")
    }
  }
}
