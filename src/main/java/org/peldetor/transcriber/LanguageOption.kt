/*
 * Holds one language's name and note resources, model file and code.
 */
package org.peldetor.transcriber

import androidx.annotation.StringRes

data class LanguageOption(
    @StringRes val nameRes: Int,
    val recommendedFileName: String,
    @StringRes val noteRes: Int,
    val code: String,
)
