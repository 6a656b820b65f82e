/*
 * Gives access to the DAO that reads and rewrites offline packages.
 */
package database

interface CamperDatabase {
  fun offlineDao(): OfflineDao
}
