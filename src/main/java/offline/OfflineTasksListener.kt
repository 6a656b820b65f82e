/*
 * Callbacks for download progress, success and failure, which OfflineTasks calls from IO threads.
 */
package offline

import downloads.DownloadProgress
import downloads.DownloadedPackage
import errors.DownloadError

interface OfflineTasksListener {
  fun onProgressUpdate(downloadsProgress: List<DownloadProgress>)
  fun onDownloadSuccess(packageId: Int, downloadedPackage: DownloadedPackage)
  fun onDownloadError(packageId: Int, error: DownloadError)
}
