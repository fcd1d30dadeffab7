/*
 * Plain JUnit tests of the dictation keyboard's pure rules: when auto-listening may start, when
 * the local engine is used, how much backspace removes, how fast held delete repeats, the tall
 * height's screen cap and stored names, and the model catalog filters. Each rule is checked at its
 * boundaries, such as the context limit, the 440 screen value and the repeat floor.
 */
package org.peldetor.transcriber

import android.text.InputType.*
import android.view.inputmethod.EditorInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class KeyboardRulesTest {
    private val policy = KeyboardAutoListenPolicy

    /**
     * The defaults describe a connected editor with no option flags.
     */
    private fun allows(type: Int?, options: Int = 0, connected: Boolean = true) =
        policy.allowsEditor(type, options, connected)

    @Test fun autoListenOnlyInConnectedOrdinaryTextEditors() {
        val text = TYPE_CLASS_TEXT or TYPE_TEXT_FLAG_MULTI_LINE
        assertTrue(allows(text))
        assertTrue(allows(TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_EMAIL_ADDRESS))
        assertTrue(allows(TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_POSTAL_ADDRESS))
        // Being disconnected, a null type, or the no-personalized-learning option each turn
        // auto-listen off, even for a text editor.
        assertFalse(allows(text, connected = false))
        assertFalse(allows(null))
        assertFalse(allows(text, EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING))
        // Non-text classes are refused, as are the password and filter variations of the text
        // class.
        listOf(TYPE_NULL, TYPE_CLASS_NUMBER, TYPE_CLASS_PHONE, TYPE_CLASS_DATETIME)
            .forEach { assertFalse("class $it", allows(it)) }
        listOf(
            TYPE_TEXT_VARIATION_PASSWORD, TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
            TYPE_TEXT_VARIATION_WEB_PASSWORD, TYPE_TEXT_VARIATION_FILTER,
        ).forEach { assertFalse("variation $it", allows(TYPE_CLASS_TEXT or it)) }
    }

    @Test fun localEngineYieldsToAnEndpointEvenOneStartedDuringSelection() {
        var endpoint = false
        // The selector's result is used only when the first argument is true and no endpoint is
        // active.
        assertEquals("e", policy.localEngine(true, { endpoint }) { "e" })
        assertNull(policy.localEngine(false, { endpoint }) { "e" })
        assertNull(policy.localEngine(true, { endpoint }) { null })
        endpoint = true
        assertNull(policy.localEngine(true, { endpoint }) { "e" })
        endpoint = false
        // The endpoint is checked again after selection, so one started by the selector still
        // wins.
        assertNull(policy.localEngine(true, { endpoint }) { endpoint = true; "e" })
    }

    @Test fun backspaceRemovesPreviousWordWithItsTrailingWhitespace() {
        assertEquals(0, KeyboardDeletion.previousUnitLength(null))
        assertEquals(0, KeyboardDeletion.previousUnitLength(""))
        // A word goes together with the whitespace after it: "world" plus two spaces is 7.
        assertEquals(7, KeyboardDeletion.previousUnitLength("hello world  "))
        assertEquals(5, KeyboardDeletion.previousUnitLength("hello"))
        // Punctuation is a unit of its own, so only the final period goes.
        assertEquals(1, KeyboardDeletion.previousUnitLength("hello, world."))
        // Newlines count as trailing whitespace, so "line\n" is 5.
        assertEquals(5, KeyboardDeletion.previousUnitLength("a\nline\n"))
        // Text that is all whitespace goes at once.
        assertEquals(3, KeyboardDeletion.previousUnitLength(" \n "))
        // A surrogate pair is never split.
        assertEquals(2, KeyboardDeletion.previousUnitLength("hi \uD83D\uDE00"))
    }

    @Test fun backspaceLeavesPossiblyTruncatedContextAlone() {
        val limit = KeyboardDeletion.CONTEXT_LIMIT
        // Below CONTEXT_LIMIT characters, the whole text can be one unit.
        assertEquals(limit - 1, KeyboardDeletion.previousUnitLength(" ".repeat(limit - 1)))
        // At exactly the limit, the text may have been cut short, so a unit reaching its start is
        // left alone and 0 is returned.
        assertEquals(0, KeyboardDeletion.previousUnitLength(" ".repeat(limit)))
        assertEquals(limit - 1, KeyboardDeletion.previousUnitLength("a".repeat(limit - 1)))
        assertEquals(0, KeyboardDeletion.previousUnitLength("a".repeat(limit)))
        // Here the unit is the run of a's plus two spaces, which reaches the start, so the result
        // is 0.
        assertEquals(0, KeyboardDeletion.previousUnitLength("a".repeat(limit - 2) + "  "))
        // Here the unit stops at the space well inside the context, so "bcdef" goes.
        assertEquals(5, KeyboardDeletion.previousUnitLength("a".repeat(limit - 6) + " bcdef"))
    }

    @Test fun heldDeleteAcceleratesFrom105To35Ms() {
        assertEquals(105L, KeyboardDeletion.repeatDelayMs(-3))
        // Counts of zero or below use the starting 105 ms. One repeat gives 98, and from ten on
        // the 35 ms floor holds.
        assertEquals(105L, KeyboardDeletion.repeatDelayMs(0))
        assertEquals(98L, KeyboardDeletion.repeatDelayMs(1))
        assertEquals(35L, KeyboardDeletion.repeatDelayMs(10))
        assertEquals(35L, KeyboardDeletion.repeatDelayMs(1000))
    }

    @Test fun tallKeyboardCapsToStandardOnShortScreensAndStorageFallsBack() {
        // TALL is capped to STANDARD up to 440 and kept from 441. A value of 0 is not capped.
        assertEquals(KeyboardHeight.STANDARD, KeyboardHeight.TALL.forScreen(1))
        assertEquals(KeyboardHeight.STANDARD, KeyboardHeight.TALL.forScreen(440))
        assertEquals(KeyboardHeight.TALL, KeyboardHeight.TALL.forScreen(441))
        assertEquals(KeyboardHeight.TALL, KeyboardHeight.TALL.forScreen(0))
        // Other heights are left as they are.
        assertEquals(KeyboardHeight.COMPACT, KeyboardHeight.COMPACT.forScreen(300))
        assertEquals(KeyboardHeight.TALL, KeyboardHeight.fromStorage("tall"))
        assertEquals(KeyboardHeight.STANDARD, KeyboardHeight.fromStorage(null))
        // Stored names are case-sensitive: "TALL" is not recognised and, like null, falls back to
        // STANDARD.
        assertEquals(KeyboardHeight.STANDARD, KeyboardHeight.fromStorage("TALL"))
    }

    @Test fun catalogFiltersMatchStateAndRecommendedFlag() {
        // Only the state and the recommended flag vary; every other field is fixed.
        fun row(state: RowState, rec: Boolean = false) =
            ModelRow("id", "n", "b", false, 1, 0, rec, false, state, 0)
        val installed = RowState.entries.filter { ModelCatalogFilter.Installed.matches(row(it)) }
        // Installed matches both installed states, in the enum's order.
        assertEquals(listOf(RowState.Installed, RowState.Active), installed)
        assertTrue(ModelCatalogFilter.Recommended.matches(row(RowState.NotDownloaded, true)))
        // Recommended follows the flag alone, so an active row without the flag is left out.
        assertFalse(ModelCatalogFilter.Recommended.matches(row(RowState.Active)))
        // All matches every state.
        assertTrue(RowState.entries.all { ModelCatalogFilter.All.matches(row(it)) })
    }
}
