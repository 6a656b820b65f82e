/*
 * Pairs a package id with its queued or running download state.
 */
package downloads

data class DownloadProgress(val packageId: Int, val state: DownloadInProgress)
