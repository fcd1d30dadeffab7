/*
 * Downloads a URL into a ".download-part" file next to the destination, checks it, and renames it
 * onto the destination. A transfer that breaks off can be resumed by a later call with an HTTP
 * Range request. Resume state lives in a ".download-meta" properties file. It records the
 * requested-URL hash, the final-URL hash, a strong ETag, the total and received lengths, and the
 * part file's SHA-256, and it is reused only when all of these still match. Each loop pass opens
 * one connection and sorts the response into a fresh 200 body, a validated 206 body, or a rejected
 * resume that restarts without a range. Cancellation is polled between steps and throws
 * CancelledDownloadException.
 */
package org.peldetor.transcriber

import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Properties

internal object ResumableModelDownload {
    /**
     * The response must be longer than minSize. onProgress receives bytes received and the total,
     * which is -1 when the length is unknown. expectedSize and expectedSha256, when given, must
     * match the finished file.
     */
    fun download(
        url: String,
        dest: File,
        minSize: Long,
        onProgress: (Long, Long) -> Unit,
        isCancelled: () -> Boolean,
        expectedSize: Long? = null,
        expectedSha256: String? = null,
    ) {
        dest.parentFile?.mkdirs()
        val part = File(dest.path + ".download-part")
        val meta = File(dest.path + ".download-meta")
        // This hash ties saved resume state to the requested URL. The hash of the final URL after
        // redirects is kept separately as resource.
        val source = sha256(url.toByteArray())

        fun discard() {
            meta.delete()
            part.delete()
        }

        fun checkCancelled() {
            if (isCancelled()) throw ModelManager.CancelledDownloadException()
        }

        try {
            checkCancelled()
            var prefix = loadPrefix(meta, part, source, minSize)
            checkCancelled()
            // Unusable resume state means any leftover part file would be appended to wrongly, so
            // both files are removed.
            if (prefix == null) discard()
            while (true) {
                checkCancelled()
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 15_000
                    connection.readTimeout = 60_000
                    connection.instanceFollowRedirects = true
                    connection.useCaches = false
                    // Identity encoding keeps part-file byte offsets identical to the server's
                    // byte ranges.
                    connection.setRequestProperty("Accept-Encoding", "identity")
                    prefix?.let {
                        connection.setRequestProperty("Range", "bytes=${it.length}-")
                        // With If-Range the server sends 206 only if the entity still carries this
                        // ETag; otherwise it sends the whole body as 200.
                        connection.setRequestProperty("If-Range", it.tag)
                    }
                    val responseCode = connection.responseCode
                    checkCancelled()
                    val resource = sha256(connection.url.toExternalForm().toByteArray())
                    // Weak or malformed ETags become null, and a null tag means no resume state is
                    // ever saved for this attempt.
                    val tag = connection.getHeaderField("ETag")?.takeIf(strongTag::matches)
                    val identityContent = connection.getHeaderField("Content-Encoding")
                        ?.equals("identity", ignoreCase = true) != false
                    val contentLength = connection.contentLengthLong
                    if (expectedSize != null && responseCode == HttpURLConnection.HTTP_OK && contentLength >= 0L && contentLength != expectedSize) {
                        discard()
                        throw IOException("Model response has unexpected length")
                    }
                    val body = when {
                        responseCode == HttpURLConnection.HTTP_OK && identityContent -> {
                            discard()
                            val chunked = connection.getHeaderField("Transfer-Encoding")
                                ?.equals("chunked", ignoreCase = true) == true
                            // The length must exceed minSize, or be unknown (-1) with chunked
                            // framing. For example, with minSize 1000, a length of 500 or an
                            // unframed -1 is rejected.
                            if (contentLength !in (0L..minSize) && (contentLength >= 0L || chunked)) {
                                Body(0L, contentLength)
                            } else {
                                throw IOException("Model response has no valid length or framing")
                            }
                        }
                        // A 206 is trusted only if the redirect target, the ETag and the
                        // Content-Range all match the saved prefix.
                        responseCode == HttpURLConnection.HTTP_PARTIAL &&
                            prefix != null &&
                            identityContent &&
                            prefix.resource == resource &&
                            prefix.tag == tag &&
                            matchesRange(connection, prefix, contentLength) -> Body(prefix.length, prefix.total)
                        else -> null
                    }
                    if (body == null) {
                        // The stored prefix was rejected by the server: start over from scratch.
                        if (prefix != null && (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_PRECON_FAILED || responseCode == 416)) {
                            discard()
                            prefix = null
                            continue
                        }
                        throw IOException("Unexpected model response: HTTP $responseCode")
                    }

                    // The saved state no longer describes the part file once writing starts; it is
                    // written again only after an interrupted transfer.
                    meta.delete()
                    var received = body.offset
                    try {
                        onProgress(received, body.total)
                        val stream = try {
                            connection.inputStream
                        } catch (error: IOException) {
                            // Network failures are wrapped so that only they, not validation
                            // errors, can leave resume state behind.
                            throw InterruptedTransfer(error)
                        }
                        stream.use { input ->
                            FileOutputStream(part, body.offset > 0L).use { output ->
                                val buffer = ByteArray(64 * 1024)
                                while (true) {
                                    checkCancelled()
                                    val n = try {
                                        input.read(buffer)
                                    } catch (error: IOException) {
                                        throw InterruptedTransfer(error)
                                    }
                                    if (n < 0) break
                                    checkCancelled()
                                    // Checked before writing so the part file never grows past the
                                    // declared total or expectedSize. With total 100, received 90
                                    // and n 20, 20 > 10 throws.
                                    if ((body.total >= 0L && n > body.total - received) ||
                                        (expectedSize != null && n > expectedSize - received)
                                    ) {
                                        throw IOException("Model response exceeded its declared length")
                                    }
                                    output.write(buffer, 0, n)
                                    received += n
                                    onProgress(received, body.total)
                                }
                            }
                        }
                        checkCancelled()
                        if (body.total >= 0L && received != body.total) {
                            // A short body is treated as an interruption, so it stays resumable.
                            throw InterruptedTransfer(EOFException("Incomplete model response"))
                        }
                        if (received <= minSize || part.length() != received) {
                            throw IOException("Invalid downloaded model size")
                        }
                        if (expectedSize != null && received != expectedSize) {
                            throw IOException("Downloaded model size does not match its manifest")
                        }
                        if (expectedSha256 != null && sha256(part) != expectedSha256) {
                            throw IOException("Downloaded model checksum does not match its manifest")
                        }
                        checkCancelled()
                        if (!part.renameTo(dest)) {
                            throw IOException("Could not install downloaded model")
                        }
                        // Cancellation after the rename only removes leftovers; the installed file
                        // stays and the call returns normally.
                        if (isCancelled()) discard()
                        return
                    } catch (interruption: InterruptedTransfer) {
                        checkCancelled()
                        // Keep the partial file for a later resume only when it can be validated by a strong ETag.
                        if (tag != null && received in 1..<body.total && part.length() == received) {
                            try {
                                savePrefix(meta, Prefix(source, resource, tag, body.total, received, sha256(part)))
                                checkCancelled()
                            } catch (saveError: IOException) {
                                discard()
                            }
                        } else {
                            discard()
                        }
                        // The wrapped IOException is rethrown so callers see the original failure.
                        // It is raised from a catch block, so the sibling catch below does not see
                        // it.
                        throw interruption.cause
                    } catch (error: Exception) {
                        // Any other failure removes both files so the next call starts fresh.
                        discard()
                        throw error
                    }
                } finally {
                    // Runs on every pass, including the restart via continue.
                    connection.disconnect()
                }
            }
        } catch (error: Throwable) {
            // Cancellation surfacing from anywhere also clears the files.
            if (isCancelled()) discard()
            throw error
        }
    }

    /**
     * For a prefix of 400 bytes out of 1000, the header must read "bytes 400-999/1000" and any
     * Content-Length must be 600.
     */
    private fun matchesRange(connection: HttpURLConnection, prefix: Prefix, length: Long): Boolean {
        val header = connection.getHeaderField("Content-Range") ?: return false
        val match = contentRange.matchEntire(header) ?: return false
        val start = match.groupValues[1].toLongOrNull()
        val end = match.groupValues[2].toLongOrNull()
        val total = match.groupValues[3].toLongOrNull()
        return start == prefix.length &&
            end == prefix.total - 1L &&
            total == prefix.total &&
            (length < 0L || length == prefix.total - prefix.length)
    }

    private fun loadPrefix(meta: File, part: File, source: String, minSize: Long): Prefix? {
        // The size bound rejects empty or oversized metadata before it is parsed.
        if (!meta.isFile || meta.length() !in 1L..2048L || !part.isFile) return null
        // runCatching is inline, so each "?: return null" below returns null from loadPrefix
        // directly when a key is missing.
        return runCatching {
            val properties = Properties()
            meta.inputStream().use(properties::load)
            val prefix = Prefix(
                source = properties.getProperty("source") ?: return null,
                resource = properties.getProperty("resource") ?: return null,
                tag = properties.getProperty("tag") ?: return null,
                total = properties.getProperty("total")?.toLongOrNull() ?: return null,
                length = properties.getProperty("length")?.toLongOrNull() ?: return null,
                digest = properties.getProperty("sha256") ?: return null,
            )
            // The digest is recomputed over the whole part file, so any change to its contents
            // invalidates the resume.
            prefix.takeIf {
                it.source == source &&
                    strongTag.matches(it.tag) &&
                    it.total > minSize &&
                    it.length in 1L..<it.total &&
                    it.length == part.length() &&
                    it.digest == sha256(part)
            }
        }.getOrElse {
            // Properties.load throws IllegalArgumentException on a malformed escape, so such
            // metadata counts as absent; other throwables propagate.
            when (it) {
                is IOException, is IllegalArgumentException -> null
                else -> throw it
            }
        }
    }

    private fun savePrefix(meta: File, prefix: Prefix) {
        val properties = Properties()
        properties.setProperty("source", prefix.source)
        properties.setProperty("resource", prefix.resource)
        properties.setProperty("tag", prefix.tag)
        properties.setProperty("total", prefix.total.toString())
        properties.setProperty("length", prefix.length.toString())
        properties.setProperty("sha256", prefix.digest)
        meta.outputStream().use { properties.store(it, null) }
    }

    /**
     * Lowercase hex, two digits per byte, in the same form that is stored in the metadata and
     * compared against expectedSha256.
     */
    private fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * A total given as "*" does not match, so such ranges are never accepted.
     */
    private val contentRange = Regex("bytes (\\d+)-(\\d+)/(\\d+)", RegexOption.IGNORE_CASE)
    /**
     * The whole value must be a quoted tag without inner quotes, so weak tags prefixed with W/
     * fail.
     */
    private val strongTag = Regex("\"[\\x21\\x23-\\x7E]*\"")

    /**
     * offset is where writing starts in the part file; total is -1 when the length is unknown.
     */
    private data class Body(val offset: Long, val total: Long)

    /**
     * length is the number of bytes already in the part file, and digest is that file's SHA-256.
     */
    private data class Prefix(
        val source: String,
        val resource: String,
        val tag: String,
        val total: Long,
        val length: Long,
        val digest: String,
    )

    /**
     * Marks a failure after which the partial data may still be resumed.
     */
    private class InterruptedTransfer(override val cause: IOException) : IOException(cause)
}
