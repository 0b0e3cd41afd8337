/*
 * Tests appearance settings on a running app. Each choice is made through tagged nodes in the
 * settings screen, and the result is checked on a later screen and in an activity launched afresh.
 * That new activity has to read the choice back from the settings store, so it shows the setting
 * was saved, not just held in memory. Koin is stopped after each test, as every launch starts it.
 */
package com.github.zenvonia.zhihu.ui

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import com.github.zenvonia.zhihu.MainActivity
import com.github.zenvonia.zhihu.navigation.Account
import com.github.zenvonia.zhihu.platform.androidSettingsStore
import com.github.zenvonia.zhihu.ui.SettingsUi.openAccountSetting
import com.github.zenvonia.zhihu.ui.SettingsUi.settle
import com.github.zenvonia.zhihu.ui.SettingsUi.tagged
import com.github.zenvonia.zhihu.ui.SettingsUi.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * The dark theme mode chosen in the appearance settings shows on the next screen (the colour-scheme
 * viewer) and again after the app starts anew; so does the place of the 发布 entry.
 */
@RunWith(RobolectricTestRunner::class)
class AppearanceSettingsStubTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun themeModeShowsOnTheNextScreenAndSurvivesARestart() = SettingsUi.withApp(context) { activity ->
        openAccountSetting(activity, "appearance")
        tagged(activity, "theme_mode_DARK").click()
        // settle runs between taps so the next node is composed before it is looked up.
        settle(activity)
        tagged(activity, "appearance_color_scheme").click()
        settle(activity)
        assertTrue(text(tagged(activity, "color_scheme_mode")).startsWith("深色"))
        // Under the dark mode the background role reads #FF121212.
        assertEquals("background  #FF121212", text(tagged(activity, "color_role_background")))

        // A new activity reads the theme again from the stored settings, so this checks the choice
        // lasts.
        val restarted = AppUnderTest.launch(context) as MainActivity
        restarted.navigate(Account.DeveloperSettings.ColorScheme)
        settle(restarted)
        assertTrue(text(tagged(restarted, "color_scheme_mode")).startsWith("深色"))
        // The mode is stored by its name under "themeMode"; "" is returned only when the key is
        // missing.
        assertEquals("DARK", context.androidSettingsStore().getString("themeMode", ""))
    }

    @Test
    fun publishEntryOpensThePinEditorWhereTheSettingPlacesIt() = SettingsUi.withApp(context) { activity ->
        // Floating at first: 发布 opens its menu, whose 发想法 opens the pin editor.
        tagged(activity, "main_creation_entry").click()
        settle(activity)
        tagged(activity, "creation_write_pin").click()
        settle(activity)
        // Only looked up: finding the editor's text field is the check that it opened.
        tagged(activity, "write_pin_text")

        // A second activity is used only to change the setting, which the restart below must pick
        // up.
        val second = AppUnderTest.launch(context)
        openAccountSetting(second, "appearance")
        tagged(second, "creation_entry_bottom").click()
        val restarted = AppUnderTest.launch(context, withMenus = true)
        // Placed at the bottom, the entry is now inside the bottom bar.
        assertTrue(tagged(restarted, "main_bottom_bar").descendants().any { it.testTag() == "main_creation_entry" })
        tagged(restarted, "main_creation_entry").click()
        settle(restarted)
        // The menu is a popup window of its own, over the activity's.
        AppUnderTest.windowSemanticsRoots().last().descendants().first { it.testTag() == "creation_write_pin" }.click()
        settle(restarted)
        tagged(restarted, "write_pin_text")
    }
}
