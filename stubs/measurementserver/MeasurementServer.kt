// Stand-in for the measurement SDK's servers, on 127.0.0.1: it answers the config request with the
// settings it is given, records install, update, identity link, session, event and click
// payloads, answers attribution queries from the installs it recorded for that device, resolves
// smartlinks it was given, and redirects wrapped links (as a link-wrapping service does).
package measurementserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class MeasurementServer : AutoCloseable {
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

  /** What config answers. */
  @Volatile var config = JSONObject()

  /** The attribution answered for a device once its install was recorded. */
  @Volatile var attribution = JSONObject()

  /** Smartlink paths and the destinations they resolve to. */
  val smartlinks = ConcurrentHashMap<String, String>()

  /** Wrapped link paths (under /wrap) and where they redirect. */
  val redirects = ConcurrentHashMap<String, String>()

  /** Every payload recorded: its action ("install", "event", "click", …) and body (a click's query). */
  val payloads = CopyOnWriteArrayList<Pair<String, JSONObject>>()

  val url = "http://127.0.0.1:${server.address.port}"

  init {
    server.createContext("/config") { exchange ->
      payloads += "init" to body(exchange)
      send(exchange, 200, config)
    }
    server.createContext("/track") { exchange ->
      val body = body(exchange)
      payloads += body.optString("action") to body
      send(exchange, 200, JSONObject().put("success", "1"))
    }
    server.createContext("/attribution") { exchange ->
      val device = body(exchange).optString("kochava_device_id")
      val installed = payloads.any { it.first == "install" && it.second.optString("kochava_device_id") == device }
      if (installed) send(exchange, 200, JSONObject(attribution.toString()).put("first_install", true))
      else send(exchange, 404, JSONObject().put("error", "no install recorded for $device"))
    }
    server.createContext("/click") { exchange ->
      val query = JSONObject()
      exchange.requestURI.rawQuery?.split('&')?.forEach {
        query.put(URLDecoder.decode(it.substringBefore('='), "UTF-8"), URLDecoder.decode(it.substringAfter('=', ""), "UTF-8"))
      }
      payloads += "click" to query
      send(exchange, 200, JSONObject())
    }
    server.createContext("/smartlink") { exchange ->
      val path = exchange.requestURI.rawQuery?.split('&')?.firstOrNull { it.startsWith("path=") }
        ?.let { URLDecoder.decode(it.substringAfter('='), "UTF-8") }
      val destination = smartlinks[path]
      if (destination == null) send(exchange, 404, JSONObject())
      else send(exchange, 200, JSONObject()
        .put("deeplink", JSONObject().put("destination", destination))
        .put("app_link", JSONObject().put("click_url", "$url/click?device={device_id}&type={type}")))
    }
    server.createContext("/wrap") { exchange ->
      val location = redirects[exchange.requestURI.path]
      if (location != null) exchange.responseHeaders.add("Location", location)
      exchange.sendResponseHeaders(if (location != null) 302 else 404, -1)
      exchange.close()
    }
    server.start()
  }

  /** The SDK's URL overrides (its networking_url_overrides instruction) that point every payload here. */
  fun urlOverrides(): String = JSONArray()
    .put(JSONObject().put("id", "config").put("url", "$url/config"))
    .put(JSONObject().put("ids", JSONArray(listOf("install", "update", "identityLink", "session_begin", "session_end", "event")))
      .put("url", "$url/track"))
    .put(JSONObject().put("id", "get_attribution").put("url", "$url/attribution"))
    .put(JSONObject().put("id", "click").put("url", "$url/click"))
    .put(JSONObject().put("id", "smartlink").put("url", "$url/smartlink"))
    .toString()

  fun payloads(action: String) = payloads.filter { it.first == action }.map { it.second }

  private fun body(exchange: HttpExchange) = exchange.requestBody.readBytes().toString(Charsets.UTF_8).let {
    if (it.isBlank()) JSONObject() else JSONObject(it)
  }

  private fun send(exchange: HttpExchange, status: Int, body: JSONObject) {
    val bytes = body.toString().toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(status, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
  }

  override fun close() = server.stop(0)
}
