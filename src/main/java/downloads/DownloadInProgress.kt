package downloads

/** A queued or running download; progress goes from 0 to 1. */
data class DownloadInProgress(val state: State, val progress: Double) {
  enum class State { Queued, Downloading }
}
