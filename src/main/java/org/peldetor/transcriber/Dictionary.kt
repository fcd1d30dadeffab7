package org.peldetor.transcriber

import android.content.Context
import java.io.File

/**
 * User word replacements applied to recognized text. Stored one per line as "from => to" in
 * [file]; matching is whole-word and case-insensitive.
 */
object Dictionary {
    fun file(context: Context) = File(context.filesDir, "dictionary.txt")

    fun applyReplacements(context: Context, text: String): String {
        val f = file(context)
        if (!f.isFile) return text
        return f.readLines().fold(text) { acc, line ->
            val from = line.substringBefore("=>", "").trim()
            if (from.isEmpty()) acc
            else acc.replace(Regex("(?<![\\p{L}\\p{N}_])" + Regex.escape(from) + "(?![\\p{L}\\p{N}_])", RegexOption.IGNORE_CASE), Regex.escapeReplacement(line.substringAfter("=>").trim()))
        }
    }
}
