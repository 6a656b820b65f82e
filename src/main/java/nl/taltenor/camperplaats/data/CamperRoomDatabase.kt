/*
 * Declares the Room database that stores package, geolocation and point-of-interest entities at
 * schema version 1, without exporting the schema, and implements CamperDatabase.
 */
package nl.taltenor.camperplaats.data

import androidx.room.Database
import androidx.room.RoomDatabase
import database.CamperDatabase
import database.GeolocationEntity
import database.PackageEntity
import database.PoiEntity

@Database(entities = [PackageEntity::class, GeolocationEntity::class, PoiEntity::class], version = 1, exportSchema = false)
abstract class CamperRoomDatabase : RoomDatabase(), CamperDatabase {
    companion object
}
