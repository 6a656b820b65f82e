// Stand-in for the re.notifica push API server: serves the passes that an example or test stored
// in it, by serial, draws the barcode image of a message, and records device registrations, on
// 127.0.0.1.
package pushapi

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

class PushApiServer : AutoCloseable {
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
  private val passes = ConcurrentHashMap<String, String>()

  /** The bodies of the device registrations, in order. */
  val devices = CopyOnWriteArrayList<String>()

  /** The server's address, the library's push API base URL. */
  val url = "http://127.0.0.1:${server.address.port}"

  init {
    server.createContext("/pass/forserial/") { exchange ->
      val pass = passes[exchange.requestURI.path.substringAfterLast('/')]
      if (pass == null) send(exchange, 404, "application/json", "{}".toByteArray())
      else send(exchange, 200, "application/json", """{"pass": $pass}""".toByteArray())
    }
    server.createContext("/pass/barcode/") { exchange ->
      val (type, message) = exchange.requestURI.rawPath.removePrefix("/pass/barcode/").split('/', limit = 2)
      val format = when (type) {
        "aztec" -> BarcodeFormat.AZTEC
        "code128" -> BarcodeFormat.CODE_128
        "pdf417" -> BarcodeFormat.PDF_417
        else -> BarcodeFormat.QR_CODE
      }
      val matrix = MultiFormatWriter().encode(URLDecoder.decode(message, "UTF-8"), format, 200, 200)
      val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
      for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
      val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
      send(exchange, 200, "image/png", png)
    }
    server.createContext("/device") { exchange ->
      devices += exchange.requestBody.readBytes().toString(Charsets.UTF_8)
      send(exchange, 201, "application/json", "{}".toByteArray())
    }
    server.start()
  }

  /** Stores a pass (the JSON object with `_id`, `application`, `serial` and `data`) under its serial. */
  fun storePass(serial: String, passJson: String) {
    passes[serial] = passJson
  }

  private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
    exchange.responseHeaders.add("Content-Type", type)
    exchange.sendResponseHeaders(status, body.size.toLong())
    exchange.responseBody.use { it.write(body) }
  }

  override fun close() = server.stop(0)
}
