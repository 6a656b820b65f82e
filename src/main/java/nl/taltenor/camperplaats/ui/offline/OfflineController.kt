/*
 * Epoxy controller that turns an OfflineViewState into a list of rows. Each package gets one row
 * whose status, icon, subtitle and button text are derived from its entry in state.downloads.
 * Three fixed rows follow: two info lines and a change-storage button. Package clicks go to
 * callbacks together with the status held by the clicked model. The change-storage button uses
 * offlineTasks and the activity field directly.
 */
package nl.taltenor.camperplaats.ui.offline

import android.app.Activity
import com.airbnb.epoxy.TypedEpoxyController
import kotlin.math.roundToInt
import nl.taltenor.camperplaats.OfflineInfoModel
import nl.taltenor.camperplaats.OfflinePackageModel
import dialogs.StorageDialogs
import offline.OfflineTasks
import downloads.DownloadInProgress
import downloads.DownloadedPackage
import downloads.OfflinePackage
import errors.DownloadError

class OfflineController(
  private val offlineTasks: OfflineTasks
) : TypedEpoxyController<OfflineViewState>() {
  /**
   * Receives the package together with the status that was stored on the model when the row was
   * built.
   */
  interface PackageClickListener {
    fun onPackageClick(offlinePackage: OfflinePackage, status: PackageStatus)
  }

  /**
   * Ready means the downloads map holds no recognised entry for the package.
   */
  enum class PackageStatus {
    Ready,
    Queued,
    Downloading,
    Success,
    Error
  }

  /**
   * Read when the change-storage row is clicked; while it is null, the request still runs but no
   * dialog is shown.
   */
  var activity: Activity? = null
  var callbacks: PackageClickListener? = null

  /**
   * With a null state or null packages, no package rows are built, and the info rows show "null".
   */
  override fun buildModels(state: OfflineViewState?) {

    state?.packages?.let { packages ->
      for (offlinePackage in packages) {
        // The downloads map is keyed by package id. A missing key or an unmatched type falls to
        // Ready.
        val download = state.downloads[offlinePackage.id]
        val status = when (download) {
          is DownloadInProgress -> when (download.state) {
            DownloadInProgress.State.Queued -> PackageStatus.Queued
            DownloadInProgress.State.Downloading -> PackageStatus.Downloading
          }
          is DownloadedPackage -> PackageStatus.Success
          is DownloadError -> PackageStatus.Error
          else -> PackageStatus.Ready
        }

        val statusText = when (status) {
          // An empty icon still leaves the space in the title, so a Ready title starts with a
          // blank.
          PackageStatus.Ready -> ""
          PackageStatus.Queued -> "⏱"
          PackageStatus.Downloading -> "⬇️"
          PackageStatus.Success -> "✅"
          PackageStatus.Error -> "❌"
        }

        val downloadInfo = when (download) {
          is DownloadInProgress -> when (download.state) {
            DownloadInProgress.State.Queued,
            DownloadInProgress.State.Downloading -> "${(download.progress * 100).roundToInt()}%"
          }
          is DownloadedPackage -> """
                    Used space: ${download.usedSpace}KB
                    Last updated: ${download.lastUpdated}
                    Tiles dir: ${download.tilesDir}
                """.trimIndent()
          is DownloadError -> download.name
          else -> ""
        }


        val buttonLabel = when (status) {
          PackageStatus.Ready -> "Download"
          PackageStatus.Queued, PackageStatus.Downloading -> "Cancel"
          PackageStatus.Success -> "Delete"
          PackageStatus.Error -> "Retry"
        }

        // Using the package id as the model id lets Epoxy match rows across rebuilds.
        OfflinePackageModel()
          .id(offlinePackage.id)
          .title("$statusText ${offlinePackage.name}")
          .subtitle(downloadInfo)
          .buttonText(buttonLabel)
          .packageStatus(status)
          .clickListener { model, _, _, _ -> callbacks?.onPackageClick(offlinePackage, model.packageStatus()) }
          .also { add(it) }
      }
    }

    OfflineInfoModel()
      .id("hasAdditionalStorageOption")
      .text("hasAdditionalStorageOption: ${state?.hasAdditionalStorageOption}")
      .also { add(it) }

    OfflineInfoModel()
      .id("storagePreference")
      .text("storagePreference: ${state?.storagePreference}")
      .also { add(it) }

    OfflinePackageModel()
      .id("changeStorage")
      .title("Change storage")
      .buttonText("Change storage")
      .clickListener { _, _, _, _ ->
        offlineTasks.requestStorageMedia { availableMedia ->
          activity?.let { activity ->
            StorageDialogs.show(activity, availableMedia) { storageMedia ->
              offlineTasks.setStorage(storageMedia)
            }
          }
        }
      }
      .also { add(it) }
  }
}
