/*
 * Gives a package's folders under a storage root, e.g. id 5 gives tiles/5 and photos/5.
 */
package storage

import java.io.File

object TileStorage {
  fun tilesDir(storage: File, id: Int) = File(storage, "tiles/$id")

  fun photosDir(storage: File, id: Int) = File(storage, "photos/$id")
}
