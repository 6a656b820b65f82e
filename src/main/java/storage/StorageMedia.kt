package storage

import java.io.File

/** A medium that offline packages can be stored on, and its folder for them. */
data class StorageMedia(val type: Type, val dir: File) {
  enum class Type { Internal, SdCard }
}
