/*
 * Room DAO over the packages, geolocations and pois tables, where each geolocation and POI row
 * belongs to a package through package_id. Each of the two public write methods runs in one
 * transaction: replacing clears a package's child rows, then upserts its record and its new
 * children; deleting clears the children, then the record.
 */
package database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class OfflineDao {
  @Query("SELECT * FROM packages ORDER BY id")
  abstract fun packages(): List<PackageEntity>

  @Query("SELECT * FROM packages WHERE id = :id")
  abstract fun packageById(id: Int): PackageEntity?

  /** Replaces a package's record, places and POIs. */
  @Transaction
  open fun replacePackage(record: PackageEntity, geolocations: List<GeolocationEntity>, pois: List<PoiEntity>) {
    // Old child rows are cleared first because REPLACE only overwrites rows whose keys come back,
    // so a place dropped from the new list would otherwise stay.
    deleteRows(record.id)
    insertPackage(record)
    insertGeolocations(geolocations)
    insertPois(pois)
  }

  @Transaction
  open fun deletePackage(id: Int) {
    deleteRows(id)
    deleteRecord(id)
  }

  private fun deleteRows(packageId: Int) {
    deleteGeolocations(packageId)
    deletePois(packageId)
  }

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  protected abstract fun insertPackage(record: PackageEntity)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  protected abstract fun insertGeolocations(geolocations: List<GeolocationEntity>)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  protected abstract fun insertPois(pois: List<PoiEntity>)

  @Query("DELETE FROM packages WHERE id = :id")
  protected abstract fun deleteRecord(id: Int)

  @Query("DELETE FROM geolocations WHERE package_id = :packageId")
  protected abstract fun deleteGeolocations(packageId: Int)

  @Query("DELETE FROM pois WHERE package_id = :packageId")
  protected abstract fun deletePois(packageId: Int)
}
