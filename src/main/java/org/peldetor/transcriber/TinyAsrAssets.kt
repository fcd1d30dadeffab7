/*
 * Describes two gzip assets, the model weights and the file named silero_vad.onnx.gz, kept in a
 * "tinyasr" folder under the app's private files directory, plus a catalog entry that presents
 * them as one model. ready() is a quick check of size only, while verify() also hashes the file.
 * download() fetches any asset that fails verify, the vad file first and then the weights, and
 * reports progress across both files. delete() removes both files along with their download side
 * files.
 */
package org.peldetor.transcriber

import android.content.Context
import java.io.File
import java.security.MessageDigest

/**
 * Downloadable assets and private storage for the English/Russian/Ukrainian
 * tinyasr model.
 */
object TinyAsrAssets {
    const val MODEL_NAME = "tinyasr-en-ru-uk.tzf.gz"

    private const val BASE =
        "https://raw.githubusercontent.com/example-owner/tinyasr/" +
            "5a2c07675873c822163529cd90cdb9afadfebd7f/models/"

    val weights = Asset(
        "en-ru-uk.tzf.gz",
        33_400_935,
        38_257_705,
        "5215d4e6c90b9c119f1267862d83833ba5b6ea9c28c5df4ebefe4265e26f2f53",
    )

    val vad = Asset(
        "silero_vad.onnx.gz",
        1_945_092,
        2_327_524,
        "cf8770c9376f65ffb8c6667bbca0edb993d9768902b3a0200b1041bcb16adaa4",
    )

    /** Languages covered by the model. */
    val languages: List<String> = listOf("en", "ru", "uk")

    /**
     * approxBytes is 33,400,935 + 1,945,092 = 35,346,027 bytes; fileName is MODEL_NAME, not either
     * asset's name.
     */
    val catalogEntry = WhisperModel(
        id = "tinyasr-en-ru-uk",
        displayName = "tinyasr (EN · RU · UA)",
        fileName = MODEL_NAME,
        url = weights.url,
        approxBytes = weights.bytes + vad.bytes,
        multilingual = true,
        tier = 1,
    )

    /**
     * A null name, or any name other than MODEL_NAME, gives false.
     */
    fun isSelectedName(name: String?): Boolean = name == MODEL_NAME

    private fun dir(context: Context) = File(context.filesDir, "tinyasr")

    fun file(context: Context, asset: Asset) = File(dir(context), asset.name)

    /**
     * Checks only that each file exists and has the exact expected size, with no hashing, so it
     * stays cheap; verify does the full check.
     */
    fun ready(context: Context): Boolean = listOf(weights, vad).all { asset ->
        val f = file(context, asset)
        f.isFile && f.length() == asset.bytes
    }

    /**
     * A missing file or a wrong length returns false before any hashing. Cancellation is polled
     * before each 64 KiB read and throws instead of returning false.
     */
    fun verify(path: File, asset: Asset, isCancelled: () -> Boolean): Boolean =
        path.isFile && path.length() == asset.bytes && run {
            val digest = MessageDigest.getInstance("SHA-256")
            path.inputStream().use { input ->
                val scratch = ByteArray(64 * 1024)
                while (true) {
                    if (isCancelled()) throw ModelManager.CancelledDownloadException()
                    val read = input.read(scratch)
                    if (read < 0) break
                    digest.update(scratch, 0, read)
                }
            }
            // Each byte becomes two lowercase hex digits, so the match needs asset.sha256 in
            // lowercase.
            digest.digest().joinToString("") { "%02x".format(it) } == asset.sha256
        }

    fun download(
        context: Context,
        progress: (Long, Long) -> Unit,
        isCancelled: () -> Boolean,
    ): File {
        // 33,400,935 + 1,945,092 = 35,346,027 bytes across both assets.
        val total = listOf(weights, vad).sumOf { it.bytes }
        var done = 0L
        // The vad file is reported first, at 0 to 1,945,092. Weights progress is then offset,
        // shown as 1,945,092 + downloaded out of 35,346,027.
        listOf(vad, weights).forEach { asset ->
            if (isCancelled()) throw ModelManager.CancelledDownloadException()
            val f = file(context, asset)
            // A file that already verifies is not fetched again, but its size is still added to
            // done, so progress reaches total.
            if (!verify(f, asset, isCancelled)) {
                f.delete()
                ResumableModelDownload.download(
                    url = asset.url,
                    dest = f,
                    minSize = asset.bytes - 1L,
                    onProgress = { downloaded, _ -> progress(done + downloaded, total) },
                    isCancelled = isCancelled,
                    expectedSize = asset.bytes,
                    expectedSha256 = asset.sha256,
                )
            }
            done += asset.bytes
            progress(done, total)
        }
        // Returns the weights file, not the vad file.
        return file(context, weights)
    }

    /**
     * File.delete returns false rather than throwing for absent files, so this also works when
     * nothing was downloaded.
     */
    fun delete(context: Context) {
        listOf(vad, weights).forEach { asset ->
            val f = file(context, asset)
            f.delete()
            File("${f.path}.download-meta").delete()
            File("${f.path}.download-part").delete()
        }
    }

    /**
     * bytes is the exact on-disk size that ready, verify and download expect. url is BASE followed
     * by name.
     */
    data class Asset(
        val name: String,
        val bytes: Long,
        val unpackedBytes: Int,
        val sha256: String,
    ) {
        val url: String get() = BASE + name
    }
}
