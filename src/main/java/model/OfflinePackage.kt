package model

import org.threeten.bp.OffsetDateTime

/** A package as the download worker takes it. */
data class OfflinePackage(
  val id: Int,
  val isDownloaded: Boolean,
  val date: OffsetDateTime,
  val name: String,
  val geoUrl: String,
  val potUrl: String,
  val tilesUrl: String,
  val photosUrl: String,
  val boundingBox: String
)
