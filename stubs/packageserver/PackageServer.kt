// Stand-in for the offline package server: serves the zips and JSON files of packages that a test
// or example made in [root], on 127.0.0.1, to requests that carry the bearer token.
package packageserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class PackageServer(private val root: File, private val token: String) : AutoCloseable {
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

  init {
    server.createContext("/") { exchange ->
      val file = File(root, exchange.requestURI.path.removePrefix("/"))
      val status = when {
        exchange.requestHeaders.getFirst("Authorization") != "Bearer $token" -> 401
        !file.isFile -> 404
        else -> 200
      }
      if (status == 200) {
        exchange.sendResponseHeaders(200, file.length())
        exchange.responseBody.use { file.inputStream().copyTo(it) }
      } else {
        exchange.sendResponseHeaders(status, -1)
        exchange.close()
      }
    }
    server.start()
  }

  /** The address of a file under [root]. */
  fun url(path: String) = "http://127.0.0.1:${server.address.port}/$path"

  override fun close() = server.stop(0)
}
