/*
 * Drives the Settings download button against a local HttpServer, to which every https URL opened
 * in this JVM is rerouted. The test then checks three things: the download ends with the named
 * failure status, the VAD file was requested, and the model still isn't ready. The server answers
 * every path with the same 4096 bytes, so each file fails the check. The rule order is what makes
 * this work: the view model factory reset has to run before the Compose rule launches
 * MainActivity.
 */
package org.peldetor.transcriber

import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The model download started from Settings, served by an HTTP server on this machine: https
 * requests of this JVM are sent to it. Its file is not the real model, so the download ends at the
 * size and checksum check.
 */
@RunWith(RobolectricTestRunner::class)
class ModelDownloadJobTest {
    /**
     * Order 0 makes this the outer rule, so its reset runs before the activity rule below creates
     * MainActivity.
     */
    @get:Rule(order = 0) val factory = FreshViewModelFactory()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Synchronized because the server's handler threads append to it while the test thread reads
     * it.
     */
    private val requested = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Port 0 lets the system pick a free port; the real port is read back in init.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            requested += ex.requestURI.path
            // The bytes count 0, 1, ... and wrap at 256, because toByte keeps only the low 8 bits.
            val body = ByteArray(4096) { it.toByte() }
            // A known length of 4096 makes the exchange send a fixed-length body instead of
            // chunked output.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }

    /**
     * The factory can be set only once per JVM, and a second call throws an Error. That is why a
     * static flag guards it, and why the static serverPort is updated on every new instance: the
     * one handler installed by the first test then follows the current server.
     */
    init {
        serverPort = server.address.port
        if (!handlerFactoryInstalled) {
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "https") null else object : URLStreamHandler() {
                    // u.file keeps the path and query, so the server records the same path the app
                    // asked for.
                    override fun openConnection(u: URL): URLConnection = URL("http", "127.0.0.1", serverPort, u.file).openConnection()
                }
            }
            handlerFactoryInstalled = true
        }
    }

    /**
     * A delay of 0 stops the server without waiting for open exchanges.
     */
    @After fun stop() = server.stop(0)

    @Test fun downloadFromSettingsFetchesTheModelFilesAndRejectsWrongOnes() {
        val app = compose.activity
        compose.onNodeWithTag("peldetor/tab/Settings").performClick()
        val download = app.getString(R.string.action_download)
        compose.onNode(hasScrollAction()).performScrollToNode(hasContentDescription(download))
        compose.onNodeWithContentDescription(download).performClick()
        // The click only records a service start, which Robolectric does not run. The service is
        // built and created here only when one was requested.
        val started = shadowOf(app.application).nextStartedService
        if (started != null) Robolectric.buildService(ModelDownloadService::class.java, started).create()
        val failed = app.getString(R.string.status_download_failed_named, TinyAsrAssets.catalogEntry.displayName)
        assertTrue(idleUntil { ModelDownloads.state.value.status?.message == failed })
        assertTrue(requested.any { it.endsWith("/" + TinyAsrAssets.vad.name) })
        assertTrue(!TinyAsrAssets.ready(app))
    }

    companion object {
        /**
         * Volatile because the handler reads it on whichever thread opens the connection.
         */
        @Volatile private var serverPort = 0
        private var handlerFactoryInstalled = false
    }
}
