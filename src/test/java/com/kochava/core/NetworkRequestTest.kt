/*
 * Tests the request class against a local HTTP server with two endpoints: one refuses its first
 * call with 503 and echoes the request body on every later call, and the other only answers with a
 * redirect. The first test checks that transmit keeps retrying while the validator returns
 * failure. The second checks that redirects can be left unfollowed, and that a stopped server
 * yields a response that is neither successful nor valid but still allows a retry.
 */
package com.kochava.core

import android.net.Uri
import com.kochava.core.json.internal.JsonObject
import com.kochava.core.network.internal.NetworkRequest
import com.kochava.core.network.internal.NetworkValidateResult
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class NetworkRequestTest {
  /**
   * Counts calls to the echo endpoint across the whole test instance, so only the very first call
   * gets the busy answer.
   */
  private val requests = AtomicInteger()
  /**
   * Port 0 lets the system pick a free port, which url reads back from server.address.
   */
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/echo") { exchange ->
      val body = exchange.requestBody.readBytes()
      // The first call answers with a busy body, and each later call returns the request body
      // unchanged, so the JSON that was sent is what comes back.
      val answer = if (requests.incrementAndGet() == 1) """{"busy": true}""" else String(body)
      // The count is read again here; with one request in flight it still equals the value
      // incremented on the line above, so the status matches the body.
      exchange.sendResponseHeaders(if (requests.get() == 1) 503 else 200, answer.length.toLong())
      exchange.responseBody.use { it.write(answer.toByteArray()) }
    }
    createContext("/moved") { exchange ->
      exchange.responseHeaders.add("Location", "https://example.invalid/target")
      // A length of -1 sends no body, so the handler closes the exchange itself.
      exchange.sendResponseHeaders(302, -1)
      exchange.close()
    }
    start()
  }
  private val context = RuntimeEnvironment.getApplication()

  @After
  fun stop() = server.stop(0)

  private fun url(path: String) = Uri.parse("http://127.0.0.1:${server.address.port}$path")

  @Test
  fun aPostIsRetriedUntilTheValidatorAcceptsIt() {
    val request = NetworkRequest.buildPost(context, url("/echo"), JsonObject.buildWithString("""{"kind": "install"}"""))
    val statuses = mutableListOf<Int>()
    // With up to 3 attempts, the validator first sees 503 and answers failure, then sees 200 and
    // accepts it, so statuses records exactly two codes.
    val response = request.transmit(3) { _, isSuccess, answer ->
      statuses += answer.statusCode
      if (isSuccess && answer.statusCode == 200) NetworkValidateResult.buildSuccess() else NetworkValidateResult.buildFailure()
    }
    assertEquals(listOf(503, 200), statuses)
    assertTrue(response.isSuccess)
    // The response data is the echoed request body, parsed back as JSON.
    assertEquals("install", response.data.asJsonObject().getString("kind", null))
  }

  @Test
  fun redirectsOffGiveTheLocationAndAFailedConnectionIsNoValidResponse() {
    val request = NetworkRequest.buildGet(context, url("/moved"))
    // With following off, the 302 and its Location header come back as the response itself.
    request.setFollowRedirects(false)
    val response = request.transmit(1) { _, isSuccess, _ ->
      if (isSuccess) NetworkValidateResult.buildSuccess() else NetworkValidateResult.buildFailure()
    }
    assertEquals(302, response.statusCode)
    // The header is looked up in lower case although the server sent "Location".
    assertEquals("https://example.invalid/target", response.headers.getString("location", ""))

    // Stopping the server makes the next connection fail, and each of its two attempts is refused
    // by the validator.
    server.stop(0)
    val failed = NetworkRequest.buildGet(context, url("/echo")).transmit(2) { _, _, _ -> NetworkValidateResult.buildFailure() }
    assertFalse(failed.isSuccess)
    assertFalse(failed.isResponseValid)
    assertTrue(failed.isRetryAllowed)
  }
}
