package usecase

import database.CamperDatabase
import storage.TileStorage
import java.io.File

/** Removes a package's files and, unless told to keep it, its record and rows. */
class CleanPackage(private val database: CamperDatabase) {

  class Params(val id: Int, val storage: File, val removeRecord: Boolean = true)

  // Nothing here suspends, so a cancelled download is still cleaned.
  suspend operator fun invoke(params: Params) {
    TileStorage.tilesDir(params.storage, params.id).deleteRecursively()
    TileStorage.photosDir(params.storage, params.id).deleteRecursively()
    if (params.removeRecord) database.offlineDao().deletePackage(params.id)
  }
}
