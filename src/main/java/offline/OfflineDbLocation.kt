package offline

/** Where the offline database lies, for the JS side that reads it. */
class OfflineDbLocation(val path: String)
