/*
 * Robolectric tests that launch MainActivity through a Compose rule and find the home screen by
 * its test tags. One prints the full unmerged semantics tree and then checks that the pick-file
 * button is shown. The other scrolls to the About entry, opens it, presses its back control and
 * expects the home screen again.
 */
package org.peldetor.transcriber

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app as a launcher would and prints the main screen; README's start command. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Order 0 puts this rule in place before the order-1 compose rule launches the activity.
     */
    @get:Rule(order = 0) val factory = FreshViewModelFactory()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test fun mainScreenShows() {
        // The unmerged tree at unlimited depth lists every node, including children that merging
        // would fold into their parents.
        val tree = compose.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE)
        println(tree)
        compose.onNodeWithTag("peldetor/home/pick_file").assertIsDisplayed()
    }

    @Test fun aboutOpensFromHomeAndGoesBack() {
        // The About entry may sit below the visible part of the scrolling container, so it is
        // scrolled into view before the click.
        compose.onNode(hasScrollAction()).performScrollToNode(hasTestTag("peldetor/home/about"))
        compose.onNodeWithTag("peldetor/home/about").performClick()
        compose.onNodeWithText(compose.activity.getString(R.string.about_back)).performClick()
        compose.onNodeWithTag("peldetor/home/pick_file").assertIsDisplayed()
    }
}
