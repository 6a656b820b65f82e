package database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A downloaded package; space_used is in KB. */
@Entity(tableName = "packages")
data class PackageEntity(
  @PrimaryKey val id: Int,
  val name: String,
  @ColumnInfo(name = "last_updated") val lastUpdated: String,
  @ColumnInfo(name = "space_used") val spaceUsed: Int,
  @ColumnInfo(name = "tiles_dir") val tilesDir: String,
  @ColumnInfo(name = "photos_dir") val photosDir: String,
  @ColumnInfo(name = "bounding_box") val boundingBox: String
)

/** A place of a package; json is the whole response item. */
@Entity(tableName = "geolocations", primaryKeys = ["package_id", "id"])
data class GeolocationEntity(
  @ColumnInfo(name = "package_id") val packageId: Int,
  val id: String,
  val name: String,
  val type: String,
  val lat: Double,
  val lon: Double,
  @ColumnInfo(name = "modified_date") val modifiedDate: String?,
  val json: String
)

/** A POI of a package; json is the whole response item. */
@Entity(tableName = "pois", primaryKeys = ["package_id", "id"])
data class PoiEntity(
  @ColumnInfo(name = "package_id") val packageId: Int,
  val id: Int,
  val name: String,
  val type: String,
  val lat: Double,
  val lon: Double,
  @ColumnInfo(name = "modified_date") val modifiedDate: String?,
  val json: String
)
