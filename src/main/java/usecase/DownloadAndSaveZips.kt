/*
 * invoke runs on the IO dispatcher and recreates the package's two folders when cleaning removed
 * them. It then handles the tiles zip and the photos zip one after the other. For each one,
 * downloadAndUnzip streams the response into a temporary zip beside the target folder, extracts
 * the entries under that folder and deletes the temporary file whether or not a step failed.
 * openUrl, which UpdateAndSavePackage also uses, throws IOException on any answer other than 200,
 * and that exception ends the whole run.
 */
package usecase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storage.TileStorage
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipFile

/** Downloads a package's tiles and photos zips and unpacks them into the package's folders. */
class DownloadAndSaveZips(private val authToken: () -> String) {

  /** [onProgress] gets the share of the work done, from 0 to 1: the tiles are the first half, the photos the second. */
  class Params(
    val id: Int,
    val wasCleaned: Boolean,
    val storage: File,
    val tilesUrl: String,
    val photosUrl: String,
    val onProgress: suspend (Double) -> Unit
  )

  suspend operator fun invoke(params: Params) = withContext(Dispatchers.IO) {
    val tilesDir = TileStorage.tilesDir(params.storage, params.id)
    val photosDir = TileStorage.photosDir(params.storage, params.id)
    // Cleaning took the package's folders away.
    if (params.wasCleaned) {
      tilesDir.mkdirs()
      photosDir.mkdirs()
    }
    /**
     * Each zip's own fraction is mapped into its half. For the photos (index 1) at 0.4 done, the
     * share is (1 + 0.4) / 2 = 0.7.
     */
    listOf(params.tilesUrl to tilesDir, params.photosUrl to photosDir).forEachIndexed { index, (url, dir) ->
      downloadAndUnzip(url, dir) { done -> params.onProgress((index + done) / 2) }
    }
  }

  private suspend fun downloadAndUnzip(url: String, dir: File, onProgress: suspend (Double) -> Unit) {
    // The temporary file is created in the folder's parent, e.g. tiles for tiles/5, so it never
    // lands among the extracted files.
    val zip = File.createTempFile("package", ".zip", dir.parentFile)
    try {
      // authToken is called for each download, so every request uses whatever token the function
      // returns at that moment.
      val connection = openUrl(url, authToken())
      val total = connection.contentLengthLong
      connection.inputStream.use { input ->
        zip.outputStream().use { output ->
          val buffer = ByteArray(64 * 1024)
          var read = 0L
          var percent = 0L
          while (true) {
            val count = input.read(buffer)
            if (count < 0) break
            output.write(buffer, 0, count)
            read += count
            // Progress is reported only when the whole percentage rises, so there are at most 100
            // calls per zip. Without a Content-Length, total is -1, and nothing is reported until
            // the final 1.0.
            if (total > 0 && 100 * read / total > percent) {
              percent = 100 * read / total
              onProgress(read.toDouble() / total)
            }
          }
        }
      }
      ZipFile(zip).use { entries ->
        for (entry in entries.entries()) {
          val target = File(dir, entry.name)
          if (entry.isDirectory) {
            target.mkdirs()
          } else {
            // A zip may list files without separate directory entries, so each file's parent
            // folder is created first.
            target.parentFile?.mkdirs()
            entries.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
          }
        }
      }
      // This is reported after extraction, so a zip counts as done only once its files are on
      // disk. For the tiles zip it means 0.5 overall.
      onProgress(1.0)
    } finally {
      zip.delete()
    }
  }
}

/** A GET of [url] that answered 200, with the package server's token. */
internal fun openUrl(url: String, authToken: String): HttpURLConnection =
  (URL(url).openConnection() as HttpURLConnection).apply {
    if (authToken.isNotEmpty()) setRequestProperty("Authorization", "Bearer $authToken")
    if (responseCode != HttpURLConnection.HTTP_OK) throw IOException("$url answered $responseCode")
  }
