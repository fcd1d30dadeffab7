/*
 * Lists the other enabled keyboards and their layouts, and keeps the dictation keyboard's layout
 * buttons and custom keys in the private "keyboard_layouts" preferences file.
 */
package org.peldetor.transcriber

import android.content.Context
import android.content.SharedPreferences
import android.view.inputmethod.InputMethodManager
import java.util.Locale
import org.json.JSONArray

/**
 * Keeps no state of its own: each call reopens the preferences file and, where layouts are needed,
 * asks the input method manager again, so results follow the keyboards enabled at that moment.
 */
object KeyboardLayouts {
    private const val ENABLED = "enabled"
    private const val SELECTED = "selected"
    private const val CUSTOM = "custom"
    /**
     * Stores the Int given to saveCustomScroll; customScroll reads it back, with 0 before anything
     * was saved.
     */
    private const val CUSTOM_SCROLL = "custom_scroll"

    /** Enter and space have no visible text, so their pills use [labelRes]. */
    private val defaultCustomKeys = listOf(",", ".", "?", "!", " ", "\n")

    /**
     * The saved keys are read once; an option is marked selected when its key is in that list, and
     * saved keys of layouts no longer listed get no option.
     */
    fun settings(context: Context): KeyboardLayoutSettings {
        val selected = selectedKeys(context)
        return KeyboardLayoutSettings(
            enabled = prefs(context).getBoolean(ENABLED, false),
            options = layouts(context).map {
                KeyboardLayoutOption(it.key, it.shortLabel, it.label, it.imeLabel, it.languageTag, it.key in selected)
            },
            customKeys = customKeys(context),
        )
    }

    /**
     * All three values go into one editor and one apply, so they are written together; the two
     * lists are stored as JSON array strings that strings() parses back.
     */
    fun configure(context: Context, enabled: Boolean, selectedKeys: List<String>, customKeys: List<String>) {
        prefs(context).edit()
            .putBoolean(ENABLED, enabled)
            .putString(SELECTED, JSONArray(selectedKeys).toString())
            .putString(CUSTOM, JSONArray(customKeys).toString())
            .apply()
    }

    /** The selected layouts still installed, in the saved order; empty while the buttons are off. */
    fun targets(context: Context): List<KeyboardLayoutTarget> {
        if (!prefs(context).getBoolean(ENABLED, false)) return emptyList()
        val all = layouts(context).associateBy(KeyboardLayoutTarget::key)
        // Walks the saved keys rather than the layouts to keep the saved order; mapNotNull drops
        // keys with no installed layout, so saved [a, b, c] with b gone gives targets for a then
        // c.
        return selectedKeys(context).mapNotNull(all::get)
    }

    /**
     * A saved empty array gives an empty list; the defaults apply only while nothing has been
     * saved.
     */
    fun customKeys(context: Context): List<String> =
        prefs(context).getString(CUSTOM, null)?.let(::strings) ?: defaultCustomKeys

    fun customScroll(context: Context): Int = prefs(context).getInt(CUSTOM_SCROLL, 0)

    fun saveCustomScroll(context: Context, x: Int) {
        prefs(context).edit().putInt(CUSTOM_SCROLL, x).apply()
    }

    fun labelRes(snippet: String): Int? = when (snippet) {
        "\n" -> R.string.ime_custom_key_enter_name
        " " -> R.string.ime_custom_key_space_name
        else -> null
    }

    /** One entry per enabled keyboard subtype of every other input method, or one for the input
     *  method itself when it has no subtypes. */
    private fun layouts(context: Context): List<KeyboardLayoutTarget> {
        val imm = context.getSystemService(InputMethodManager::class.java)
        val pm = context.packageManager
        // The package-name filter leaves out this app's own keyboard.
        return imm.enabledInputMethodList.filter { it.packageName != context.packageName }.flatMap { ime ->
            val imeLabel = ime.loadLabel(pm).toString()
            val subtypes = imm.getEnabledInputMethodSubtypeList(ime, true)
            if (subtypes.isEmpty()) {
                listOf(KeyboardLayoutTarget(ime.id, imeLabel.take(2), imeLabel, imeLabel, "", ime.id, null))
            } else {
                // Only keyboard-mode subtypes count, so an input method whose subtypes are all of
                // other modes yields no entry, unlike one with no subtypes at all.
                subtypes.filter { it.mode == "keyboard" }.map { subtype ->
                    @Suppress("DEPRECATION")
                    val tag = subtype.languageTag.ifEmpty { subtype.locale.replace('_', '-') }
                    KeyboardLayoutTarget(
                        key = "${ime.id}:${subtype.hashCode()}",
                        shortLabel = Locale.forLanguageTag(tag).language.uppercase(Locale.ROOT)
                            .ifEmpty { imeLabel.take(2) },
                        label = subtype.getDisplayName(context, ime.packageName, ime.serviceInfo.applicationInfo).toString(),
                        imeLabel = imeLabel,
                        languageTag = tag,
                        imeId = ime.id,
                        subtype = subtype,
                    )
                }
            }
        }
    }

    private fun selectedKeys(context: Context): List<String> =
        prefs(context).getString(SELECTED, null)?.let(::strings).orEmpty()

    private fun strings(json: String): List<String> =
        JSONArray(json).let { array -> List(array.length(), array::getString) }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("keyboard_layouts", Context.MODE_PRIVATE)
}
