package org.peldetor.transcriber

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/** Scrolling bars of the latest input levels (0..1), newest at the end edge. */
internal class LevelMeter(context: Context) : View(context) {
    private val levels = ArrayDeque<Float>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun push(level: Float) {
        levels.addLast(level.coerceIn(0f, 1f))
        while (levels.size > BARS) levels.removeFirst()
        invalidate()
    }

    fun reset() {
        levels.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val step = width / BARS.toFloat()
        val bar = step / 2
        val mid = height / 2f
        levels.forEachIndexed { i, level ->
            val x = width - (levels.size - i) * step + bar / 2
            // Silence still shows a dot, so the meter is visible while idle.
            val half = maxOf(bar / 2, level * mid)
            canvas.drawRoundRect(x, mid - half, x + bar, mid + half, bar / 2, bar / 2, paint)
        }
    }

    private companion object {
        const val BARS = 40
    }
}
