package nl.taltenor.camperplaats.data

import androidx.room.RoomDatabase
import database.CamperDatabase

/**
 * The empty companion lets extension functions be declared on CamperRoomDatabase.Companion.
 */
abstract class CamperRoomDatabase : RoomDatabase(), CamperDatabase {
    companion object
}
