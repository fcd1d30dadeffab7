package org.peldetor.transcriber

import android.text.InputType
import android.view.inputmethod.EditorInfo

/**
 * Pure IME policy deciding which editors and engines keyboard auto-listen may use.
 */
object KeyboardAutoListenPolicy {
    fun allowsEditor(inputType: Int?, imeOptions: Int, hasConnection: Boolean): Boolean {
        if (!hasConnection || inputType == null) return false
        // Editors that request no personalized learning never auto-listen.
        if ((imeOptions and EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) != 0) return false
        // Number, phone and datetime classes are rejected. Password variations fall to the else
        // branch below.
        if ((inputType and InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) return false
        return when (inputType and InputType.TYPE_MASK_VARIATION) {
            InputType.TYPE_TEXT_VARIATION_NORMAL,
            InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT,
            InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE,
            InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE,
            InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
            InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT,
            InputType.TYPE_TEXT_VARIATION_URI,
            InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS,
            InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS -> true

            else -> false
        }
    }

    /**
     * Returns the selected local engine only when local models are enabled and
     * no endpoint is active. The endpoint state is checked again after the
     * local engine has been selected.
     */
    fun <Engine> localEngine(
        localModels: Boolean,
        endpointActive: () -> Boolean,
        selectedLocal: () -> Engine?,
    ): Engine? {
        if (!localModels || endpointActive()) return null
        // Checked again so an endpoint that becomes active while selectedLocal runs still takes
        // precedence and yields null.
        return selectedLocal()?.takeIf { !endpointActive() }
    }
}
