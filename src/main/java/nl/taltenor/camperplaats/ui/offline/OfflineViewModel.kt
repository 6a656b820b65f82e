/*
 * Keeps one OfflineViewState in a state flow and exposes it read-only to the screen. On creation
 * it registers a listener with OfflineTasks whose callbacks write each package's latest state into
 * packageMap by package id. It then parses the bundled country list on the IO dispatcher and
 * records whether downloads are running. Package taps are routed by their shown status to
 * download, cancel or remove, and every write goes through updateState.
 */
package nl.taltenor.camperplaats.ui.offline

import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import core.DispatcherProvider
import downloads.DownloadProgress
import downloads.DownloadedPackage
import downloads.OfflinePackage
import downloads.ReadyToDownload
import errors.DownloadError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import nl.taltenor.camperplaats.R
import nl.taltenor.camperplaats.data.network.MoshiAdapter
import offline.OfflineTasks
import responses.OfflineCountriesResponse
import util.readRawResource

class OfflineViewModel(
    private val dispatchers: DispatcherProvider,
    private val resources: Resources,
    private val offlineTasks: OfflineTasks,
) : ViewModel(),
    OfflineController.PackageClickListener {

    /**
     * Single mutable source of the screen state, changed only through updateState.
     */
    private val mutableState = MutableStateFlow(OfflineViewState())

    val state: StateFlow<OfflineViewState> = mutableState

    init {
        offlineTasks.addProgressListener(object : OfflineTasks.ProgressListener {
            override fun onDownloadsProgress(downloadsProgress: List<DownloadProgress>) {
                updateState {
                    // Adding a list of pairs to a map overwrites existing keys, so if id 7 was
                    // Queued and a progress entry for 7 arrives, only the new state remains.
                    it.copy(packageMap = it.packageMap + downloadsProgress.map { progress -> progress.packageId to progress.state })
                }
            }
            override fun onPackageDownloaded(packageId: Int, downloadedPackage: DownloadedPackage) {
                updateState {
                    it.copy(packageMap = it.packageMap + (packageId to downloadedPackage))
                }
            }
            override fun onPackageError(packageId: Int, error: DownloadError) {
                updateState {
                    it.copy(packageMap = it.packageMap + (packageId to error))
                }
            }
        })

        // The load runs asynchronously, so the status update below may land before the countries
        // do; both go through update, so neither drops the other's fields.
        loadDummyPackages()
        updateState {
            it.copy(
                downloading = offlineTasks.isDownloading(),
                status = offlineTasks.currentStatus().name
            )
        }
    }

    // Packages already on the device, keyed by their package id.
    private fun buildPackageMap(): Map<Int, DownloadedPackage> {
        return offlineTasks.downloadedPackages().associateBy { it.packageId }
    }

    private fun loadDummyPackages() {
        viewModelScope.launch(dispatchers.io) {
            val json = readRawResource(resources, R.raw.offline_countries)
            // A null parse result leaves the state unchanged, so no countries are shown.
            Moshi.Builder().add(MoshiAdapter()).add(KotlinJsonAdapterFactory()).build().adapter(OfflineCountriesResponse::class.java).fromJson(json)?.let { countries ->
                updateState {
                    // The downloaded packages are merged under the entries already in the map, so
                    // a progress or error state that arrived first is kept.
                    it.copy(
                        countries = countries.countries,
                        packageMap = buildPackageMap() + it.packageMap
                    )
                }
            }
        }
    }

    private fun updateState(transform: (OfflineViewState) -> OfflineViewState) {
        // update retries the transform until its compare-and-set succeeds, so a transform may run
        // more than once and must not have side effects.
        mutableState.update(transform)
    }

    override fun onPackageClick(offlinePackage: OfflinePackage, packageStatus: OfflineController.PackageStatus) {

        val packageId = offlinePackage.packageId
        // Ready and Error start or retry a download, Queued and Downloading cancel it, and Success
        // removes the package; other statuses do nothing.
        when (packageStatus) {
            OfflineController.PackageStatus.Ready,
            OfflineController.PackageStatus.Error -> offlineTasks.download(offlinePackage, "")

            OfflineController.PackageStatus.Queued,
            OfflineController.PackageStatus.Downloading -> offlineTasks.cancelDownload(packageId)

            OfflineController.PackageStatus.Success -> {
                // The entry is reset to ReadyToDownload only in the removal callback, so the
                // package still shows as downloaded until removal completes.
                offlineTasks.removePackage(packageId) {
                    updateState {
                        it.copy(packageMap = it.packageMap + (offlinePackage.packageId to ReadyToDownload))
                    }
                }
            }

            else -> Unit
        }
    }

}
