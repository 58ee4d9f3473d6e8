/*
 * Gives each test a booted SDK with helpers to run JavaScript in its engine and read the ad
 * service's call log. Other helpers poll the Robolectric main looper until a condition, call or
 * recorded request appears. Construction order matters: the server starts first, its port becomes
 * the base URL before initialize, and the script loads last.
 */
package com.draratix.android.sdk

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.draratix.android.sdk.core.SdkComponent
import com.draratix.android.sdk.utility.DraraTixProperties
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * The SDK started as an app starts it, with the ad service's stand-in script in its engine and its
 * base URL on a local HTTP server that records each request as "path body".
 */
class TestSdk {
    val requests = LinkedBlockingQueue<String>()
    val statusByPath = mutableMapOf<String, Int>()
    /**
     * Port 0 takes a free port. Every path answers with its statusByPath code, or 200, and no
     * body, since the length is -1.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            requests.add("$path ${exchange.requestBody.readBytes().decodeToString()}")
            exchange.sendResponseHeaders(statusByPath[path] ?: 200, -1)
            exchange.close()
        }
        start()
    }
    /**
     * Set before initialize runs so that the SDK's requests go to this server.
     */
    val baseUrl = "http://127.0.0.1:${server.address.port}".also { DraraTixProperties.baseUrl = it }
    val sdk: SdkComponent = DraraTix.initialize(RuntimeEnvironment.getApplication(), "dist-1", "user-1")

    init {
        js(File("stubs/ad-service.js").readText())
    }

    fun js(script: String) = sdk.jsEngine.evaluateScript(script)

    /**
     * The calls that the ad service's script received, one a line.
     */
    fun calls() = js("AdService.log()") as String

    /**
     * Idles the main looper repeatedly for up to five seconds, checking the condition after each
     * pass, and fails the test on timeout.
     */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("Timed out")
    }

    fun awaitRequest(): String {
        var request: String? = null
        // Each check waits up to 10 ms for one request, so requests are consumed one at a time in
        // arrival order.
        idleUntil { requests.poll(10, TimeUnit.MILLISECONDS).also { request = it } != null }
        return request!!
    }

    fun awaitCall(call: String) = idleUntil { calls().contains(call) }

    fun stop() = server.stop(0)
}
