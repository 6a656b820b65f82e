package downloads

/** A package on disk; usedSpace is in KB. */
data class DownloadedPackage(
  val packageId: Int,
  val name: String,
  val lastUpdated: String,
  val usedSpace: Int,
  val tilesDir: String,
  val photosDir: String,
  val boundingBox: String
)
