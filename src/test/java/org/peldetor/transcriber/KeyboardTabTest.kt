/*
 * Robolectric test of the custom-key editor on the Keyboard tab, checked against
 * KeyboardLayouts.customKeys, the list the dictation keyboard reads. It types a new key into the
 * hint field and adds it, deletes the first key, then moves the new first key down. The stored
 * list is asserted after each step.
 */
package org.peldetor.transcriber

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Custom keys edited on the Keyboard tab, as the dictation keyboard reads them. */
@RunWith(RobolectricTestRunner::class)
class KeyboardTabTest {
    @get:Rule(order = 0) val factory = FreshViewModelFactory()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test fun customKeysAreAddedDeletedAndMoved() {
        val app = compose.activity
        compose.onNodeWithTag("peldetor/tab/Keyboard").performClick()
        val add = app.getString(R.string.ime_custom_keys_add)
        // The add button may sit below the fold, so the list is scrolled to it first.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(add))
        // The input field is matched by its set-text action together with its hint.
        compose.onNode(hasSetTextAction() and hasText(app.getString(R.string.ime_custom_keys_add_hint))).performTextInput("thanks")
        compose.onNodeWithText(add).performClick()
        // A new key is appended at the end.
        assertEquals("thanks", KeyboardLayouts.customKeys(app).last())
        // The first delete button removes the first key, leaving the period at the head of the
        // list.
        compose.onAllNodesWithText(app.getString(R.string.ime_custom_keys_delete)).onFirst().performClick()
        assertEquals(listOf(".", "?", "!", " ", "\n", "thanks"), KeyboardLayouts.customKeys(app))
        compose.onAllNodesWithContentDescription(app.getString(R.string.ime_custom_keys_move_down)).onFirst().performClick()
        // Moving the first key down swaps it with the second.
        assertEquals(listOf("?", ".", "!", " ", "\n", "thanks"), KeyboardLayouts.customKeys(app))
    }
}
