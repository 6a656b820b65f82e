package utils

import java.io.File

object FileUtils {
  /** The space that the files under [file] take, in KB. */
  fun size(file: File): Int = (file.walk().filter { it.isFile }.sumOf { it.length() } / 1024).toInt()

  fun path(file: File): String = file.absolutePath
}
