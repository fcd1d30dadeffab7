/*
 * Pairs each selectable language with a display name, a recommended model file, an explanatory
 * note and a language code. English alone uses BASE_EN. Spanish, German, French, Italian,
 * Portuguese and Dutch use BASE with the base note. The other nine languages use SMALL with the
 * small note.
 */
package org.peldetor.transcriber

/**
 * Several entries share each file name, so changing a constant changes every language that points
 * at it.
 */
private const val BASE = "ggml-base-q8_0.bin"
private const val SMALL = "ggml-small-q8_0.bin"
private const val BASE_EN = "ggml-base.en-q8_0.bin"

object LanguageCatalog {
    /**
     * The list keeps this order and is built once, when the object is first accessed.
     */
    val LANGUAGES = listOf(
        LanguageOption(R.string.lang_english, BASE_EN, R.string.note_english_base, "en"),
        LanguageOption(R.string.lang_spanish, BASE, R.string.note_multi_base, "es"),
        LanguageOption(R.string.lang_german, BASE, R.string.note_multi_base, "de"),
        LanguageOption(R.string.lang_french, BASE, R.string.note_multi_base, "fr"),
        LanguageOption(R.string.lang_italian, BASE, R.string.note_multi_base, "it"),
        LanguageOption(R.string.lang_portuguese, BASE, R.string.note_multi_base, "pt"),
        LanguageOption(R.string.lang_dutch, BASE, R.string.note_multi_base, "nl"),
        LanguageOption(R.string.lang_russian, SMALL, R.string.note_multi_small, "ru"),
        LanguageOption(R.string.lang_ukrainian, SMALL, R.string.note_multi_small, "uk"),
        LanguageOption(R.string.lang_polish, SMALL, R.string.note_multi_small, "pl"),
        LanguageOption(R.string.lang_turkish, SMALL, R.string.note_multi_small, "tr"),
        LanguageOption(R.string.lang_arabic, SMALL, R.string.note_multi_small, "ar"),
        LanguageOption(R.string.lang_chinese, SMALL, R.string.note_multi_small, "zh"),
        LanguageOption(R.string.lang_japanese, SMALL, R.string.note_multi_small, "ja"),
        LanguageOption(R.string.lang_korean, SMALL, R.string.note_multi_small, "ko"),
        LanguageOption(R.string.lang_hindi, SMALL, R.string.note_multi_small, "hi"),
    )
}
