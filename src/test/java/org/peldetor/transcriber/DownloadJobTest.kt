/*
 * Plain JUnit tests of ResumableModelDownload against an in-process HTTP server that returns the
 * same 300 000 bytes in full on every request. They check that a download lands byte for byte with
 * progress reported, that a wrong SHA-256 leaves no file behind, and that a cancellation callback
 * answering true ends the download with CancelledDownloadException.
 */
package org.peldetor.transcriber

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.MessageDigest
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test

/** Model files fetched from a server on this machine. */
class DownloadJobTest {
    private val body = ByteArray(300_000) { (it * 7).toByte() }
    /**
     * A new server on a free port starts with each test instance and is stopped after each test.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/model.bin") { ex ->
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/model.bin"
    private val dir = Files.createTempDirectory("models").toFile()

    @After fun stop() = server.stop(0)

    /**
     * Lowercase hex SHA-256, the form passed to the download as the expected checksum.
     */
    private fun sha(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    @Test fun downloadsAndVerifiesTheFile() {
        val dest = File(dir, "model.bin")
        var last = 0L
        ResumableModelDownload.download(url, dest, 1, { done, _ -> last = done }, { false }, body.size.toLong(), sha(body))
        assertArrayEquals(body, dest.readBytes())
        // Only checks that some progress was reported, not its final amount.
        assertFalse(last == 0L)
    }

    @Test fun wrongChecksumLeavesNoFile() {
        val dest = File(dir, "bad.bin")
        try {
            // The digest of a single byte cannot match the body.
            ResumableModelDownload.download(url, dest, 1, { _, _ -> }, { false }, body.size.toLong(), sha(byteArrayOf(1)))
            fail("a file with the wrong checksum was accepted")
        } catch (_: Exception) {
        }
        // Whatever the exception was, no file may be left at the destination.
        assertFalse(dest.exists())
    }

    @Test fun cancelledDownloadStops() {
        try {
            // The cancellation callback answers true at once. No size or checksum is passed.
            ResumableModelDownload.download(url, File(dir, "c.bin"), 1, { _, _ -> }, { true })
            fail("a cancelled download went on")
        } catch (_: ModelManager.CancelledDownloadException) {
        }
    }
}
