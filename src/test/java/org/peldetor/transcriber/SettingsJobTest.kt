package org.peldetor.transcriber

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The dock and the theme, chosen in Settings. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    @get:Rule(order = 0) val factory = FreshViewModelFactory()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test fun hiddenTabIsLeftOutOfTheDock() {
        val tabs = DockTabs.fromStorage(null).setVisible(PeldetorTab.Keyboard, false)
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("dock", Context.MODE_PRIVATE).edit()
            .putStringSet("visible", tabs.visible.map { it.name }.toSet()).putString("order", tabs.storeOrder()).commit()
        compose.activityRule.scenario.recreate()
        compose.onAllNodesWithTag("peldetor/tab/Keyboard").assertCountEquals(0)
        compose.onAllNodesWithTag("peldetor/tab/Record").assertCountEquals(1)
    }

    @Test fun requiredTabsStayAndMovesStopAtTheEnds() {
        val tabs = DockTabs.fromStorage(emptySet(), "Settings,Bogus,Home")
        assertEquals(listOf(PeldetorTab.Settings, PeldetorTab.Home), tabs.displayed)
        assertEquals(tabs, tabs.setVisible(PeldetorTab.Home, false))
        assertSame(tabs, tabs.move(PeldetorTab.Settings, -1))
        assertSame(tabs, tabs.move(PeldetorTab.Settings, 2))
        assertEquals(PeldetorTab.Settings, tabs.moveTo(PeldetorTab.Settings, 2).order[2])
    }

    @Test fun themeChoiceIsKeptAndApplied() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        compose.onNodeWithTag("peldetor/tab/Settings").performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(app.getString(R.string.app_theme)))
        compose.onNodeWithText(app.getString(R.string.app_theme)).performClick()
        compose.onNodeWithText(app.getString(R.string.theme_black)).performClick()
        compose.waitForIdle()
        assertEquals("black", AppThemePreferences.get(app).getString(AppThemePreferences.KEY, null))
        compose.onNodeWithTag("peldetor/tab/Settings").performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(app.getString(R.string.theme_black)))
    }

    @Test fun installedModelIsRemovedAfterConfirming() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        installBundledModel(app)
        compose.activityRule.scenario.recreate()
        compose.onNodeWithTag("peldetor/tab/Settings").performClick()
        val name = TinyAsrAssets.catalogEntry.displayName
        compose.onNodeWithContentDescription(app.getString(R.string.catalog_model_actions, name)).performClick()
        compose.onNodeWithText(app.getString(R.string.remove_action)).performClick()
        compose.onNodeWithText(app.getString(R.string.action_delete)).performClick()
        assertFalse(TinyAsrAssets.ready(app))
        assertEquals(null, ModelManager.activeDisplayName(app))
    }
}
