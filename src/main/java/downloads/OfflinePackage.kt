package downloads

/** A package as JS offers it for download; the date is ISO-8601 text with an offset. */
data class OfflinePackage(
  val id: Int,
  val name: String,
  val date: String,
  val geoUrl: String,
  val potUrl: String,
  val tilesUrl: String,
  val photosUrl: String,
  val boundingBox: String
)
