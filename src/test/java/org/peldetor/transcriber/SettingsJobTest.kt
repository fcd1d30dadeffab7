/*
 * Drives Settings through the Compose UI. The tests cover hiding, showing and moving dock tabs;
 * storing the theme; the catalogue filters and section header; pinning a model to Home; and
 * deleting it after confirmation. One test calls DockTabs directly, to check that required tabs
 * stay and that moves past either end change nothing. Tests that need an installed model write the
 * files first and then recreate the activity, so the screens are built with the model present.
 */
package org.peldetor.transcriber

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performCustomAccessibilityActionWithLabel
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The dock, the theme, the model catalogue and quick access, chosen in Settings. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    /**
     * Order 0 resets the view model factory before the activity rule creates MainActivity.
     */
    @get:Rule(order = 0) val factory = FreshViewModelFactory()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Opt-in needed for the custom accessibility action used below.
     */
    @OptIn(ExperimentalTestApi::class)
    @Test fun dockListHidesShowsAndMovesTabs() {
        val app = compose.activity
        compose.tapInSettings(app.getString(R.string.dock_tabs))
        // Requiring a toggleable node picks the switch row in the list rather than the dock tab
        // with the same label.
        val keyboard = isToggleable() and hasText(app.getString(R.string.nav_keyboard))
        compose.onNode(keyboard).performClick()
        // Hidden tabs leave the dock entirely, so their tag count drops to zero and comes back to
        // one.
        compose.onAllNodesWithTag("peldetor/tab/Keyboard").assertCountEquals(0)
        compose.onNode(keyboard).performClick()
        compose.onAllNodesWithTag("peldetor/tab/Keyboard").assertCountEquals(1)
        // The handle offers the move as a labelled accessibility action; the label names the tab
        // being moved.
        compose.onNodeWithTag("peldetor/dock/handle/Settings")
            .performCustomAccessibilityActionWithLabel(app.getString(R.string.dock_tab_move_up, app.getString(R.string.nav_settings)))
        // Order is checked by the left edge of each tab on screen: Settings must now come before
        // Keyboard.
        val left = { tab: String -> compose.onNodeWithTag("peldetor/tab/$tab").getBoundsInRoot().left }
        assertTrue(left("Settings") < left("Keyboard"))
    }

    @Test fun requiredTabsStayAndMovesStopAtTheEnds() {
        // The unknown name Bogus is dropped, and the stored order decides what is shown, Settings
        // then Home.
        val tabs = DockTabs.fromStorage(emptySet(), "Settings,Bogus,Home")
        assertEquals(listOf(PeldetorTab.Settings, PeldetorTab.Home), tabs.displayed)
        // Hiding Home gives an equal value, so Home cannot be hidden.
        assertEquals(tabs, tabs.setVisible(PeldetorTab.Home, false))
        // Same instance, not just an equal one: moving the first tab up is refused. A step of 2
        // from index 0 is refused as well.
        assertSame(tabs, tabs.move(PeldetorTab.Settings, -1))
        assertSame(tabs, tabs.move(PeldetorTab.Settings, 2))
        // moveTo sets a target index and so differs from the refused move by 2. order has at least
        // three entries, more than the two displayed.
        assertEquals(PeldetorTab.Settings, tabs.moveTo(PeldetorTab.Settings, 2).order[2])
    }

    @Test fun themeChoiceIsKeptAndApplied() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        compose.tapInSettings(app.getString(R.string.app_theme))
        compose.onNodeWithText(app.getString(R.string.theme_black)).performClick()
        compose.waitForIdle()
        // The choice is stored under AppThemePreferences.KEY as the value black.
        assertEquals("black", AppThemePreferences.get(app).getString(AppThemePreferences.KEY, null))
        compose.onNodeWithTag("peldetor/tab/Settings").performClick()
        // Scrolling to the black option after reopening Settings fails if that option is no longer
        // shown.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(app.getString(R.string.theme_black)))
    }

    @Test fun installedFilterAndHeaderTapHideTheCatalogRow() {
        val app = compose.activity
        // Each catalogue row is tagged with the model's file name.
        val row = "peldetor/catalog/model/" + TinyAsrAssets.catalogEntry.fileName
        compose.onNodeWithTag("peldetor/tab/Settings").performClick()
        // Nothing is installed in this test, so the installed filter shows no row and the empty
        // message instead.
        compose.onNodeWithTag("peldetor/catalog/filter/installed").performClick()
        compose.onAllNodesWithTag(row).assertCountEquals(0)
        compose.onNodeWithText(app.getString(R.string.catalog_empty)).assertExists()
        compose.onNodeWithTag("peldetor/catalog/filter/all").performClick()
        compose.onNodeWithTag(row).assertExists()
        // Tapping the section header collapses it, which hides the row again.
        compose.onNodeWithText(app.getString(R.string.standard_models)).performClick()
        compose.onAllNodesWithTag(row).assertCountEquals(0)
    }

    @Test fun pinnedModelShowsOnHomeUntilRemoved() {
        val app = compose.activity
        installBundledModel(app)
        // Recreated so the screens are rebuilt with the just-written model files.
        compose.activityRule.scenario.recreate()
        val menu = app.getString(R.string.catalog_model_actions, TinyAsrAssets.catalogEntry.displayName)
        val quick = app.getString(R.string.quick_access_title)
        compose.onNodeWithTag("peldetor/tab/Settings").performClick()
        // Each row's action menu is found by a description built from the model's display name.
        compose.onNodeWithContentDescription(menu).performClick()
        compose.onNodeWithText(app.getString(R.string.quick_access_add)).performClick()
        compose.onNodeWithTag("peldetor/tab/Home").performClick()
        compose.onNodeWithText(quick).assertExists()
        compose.onNodeWithTag("peldetor/tab/Settings").performClick()
        compose.onNodeWithContentDescription(menu).performClick()
        compose.onNodeWithText(app.getString(R.string.quick_access_remove)).performClick()
        compose.onNodeWithTag("peldetor/tab/Home").performClick()
        compose.onAllNodesWithText(quick).assertCountEquals(0)
    }

    @Test fun installedModelIsRemovedAfterConfirming() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        installBundledModel(app)
        compose.activityRule.scenario.recreate()
        compose.onNodeWithTag("peldetor/tab/Settings").performClick()
        val name = TinyAsrAssets.catalogEntry.displayName
        compose.onNodeWithContentDescription(app.getString(R.string.catalog_model_actions, name)).performClick()
        compose.onNodeWithText(app.getString(R.string.remove_action)).performClick()
        // The removal waits for this confirmation; after it, the files are gone and no active
        // model remains.
        compose.onNodeWithText(app.getString(R.string.action_delete)).performClick()
        assertFalse(TinyAsrAssets.ready(app))
        assertEquals(null, ModelManager.activeDisplayName(app))
    }
}
