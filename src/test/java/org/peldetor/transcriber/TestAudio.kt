package org.peldetor.transcriber

import android.content.Context
import android.os.Looper
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sin
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.robolectric.Shadows.shadowOf

/** 16 kHz mono PCM16 WAV: silence, a [toneMs] tone, silence. */
fun writeWav(file: File, toneMs: Int = 1000, silenceMs: Int = 500): File {
    val rate = 16000
    val samples = ShortArray(rate * (2 * silenceMs + toneMs) / 1000)
    val from = rate * silenceMs / 1000
    for (i in from until from + rate * toneMs / 1000) samples[i] = (8000 * sin(i * 0.15)).toInt().toShort()
    val data = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
    samples.forEach { data.putShort(it) }
    val h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
    h.put("RIFF".toByteArray()).putInt(36 + data.capacity()).put("WAVE".toByteArray())
    h.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
    h.put("data".toByteArray()).putInt(data.capacity())
    file.writeBytes(h.array() + data.array())
    return file
}

/** Bundled model files of the sizes [TinyAsrAssets.ready] checks; the native stand-in reads none. */
fun installBundledModel(context: Context) {
    listOf(TinyAsrAssets.weights, TinyAsrAssets.vad).forEach { asset ->
        val f = TinyAsrAssets.file(context, asset)
        f.parentFile!!.mkdirs()
        RandomAccessFile(f, "rw").use { it.setLength(asset.bytes) }
    }
    ModelManager.setActive(context, ModelManager.BUNDLED)
}

/** Runs the main looper until [done] holds or [timeoutMs] passes. */
fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return done()
}

/**
 * androidx keeps the Application of the first view model it makes in a static factory, and each
 * Robolectric test has its own Application; this rule drops it before the activity starts.
 */
class FreshViewModelFactory : org.junit.rules.TestWatcher() {
    override fun starting(description: org.junit.runner.Description) {
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }
}

/** Answers the activity's latest request for a document with [file]; returns what was asked. */
fun answerDocumentRequest(activity: android.app.Activity, file: File): android.content.Intent {
    val shadow = shadowOf(activity)
    val request = shadow.nextStartedActivityForResult
    shadow.receiveResult(request.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(file)))
    return request.intent
}

/** Opens Settings and taps the item with [label], scrolled into view. */
fun ComposeTestRule.tapInSettings(label: String) {
    onNodeWithTag("peldetor/tab/Settings").performClick()
    onNode(hasScrollAction()).performScrollToNode(hasText(label))
    onNodeWithText(label).performClick()
}
