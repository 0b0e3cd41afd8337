/*
 * Drives the launched app through the SettingsUi helpers. It opens the account tab's search row
 * and types into the search field by invoking its SetText semantics action directly. After each
 * input, settle lets the composition catch up before the tree is read again. Result rows are then
 * found by test tag, and the one for 字体大小 is clicked. tearDown stops the global Koin context so
 * the next test can start one again.
 */
package com.github.zenvonia.zhihu.ui

import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import com.github.zenvonia.zhihu.ui.SettingsUi.nodes
import com.github.zenvonia.zhihu.ui.SettingsUi.openAccountSetting
import com.github.zenvonia.zhihu.ui.SettingsUi.settle
import com.github.zenvonia.zhihu.ui.SettingsUi.tagged
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** Searching the settings for "字体" lists the font size, which opens the reading settings at it. */
@RunWith(RobolectricTestRunner::class)
class SettingsSearchStubTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun searchingFontFindsTheFontSetting() = SettingsUi.withApp(context) { activity ->
        openAccountSetting(activity, "search")
        val fieldNode = tagged(activity, "settings_search_field")
        // The tag may sit on a wrapper rather than on the editable node, so the tagged node and
        // its descendants are searched for the first one that accepts SetText; first throws if
        // none does.
        val field = (listOf(fieldNode) + fieldNode.descendants()).first { it.config.getOrNull(SemanticsActions.SetText) != null }
        checkNotNull(field.config[SemanticsActions.SetText].action).invoke(AnnotatedString("字体"))
        settle(activity)
        val results = nodes(activity).mapNotNull { it.testTag() }.filter { it.startsWith("settings_search_result_") }
        // The list of result tags is the failure message, so a miss shows what the search did
        // list.
        assertTrue(results.toString(), "settings_search_result_字体大小" in results)

        tagged(activity, "settings_search_result_字体大小").click()
        settle(activity)
        // Both the screen tag and the font size row must be present, so the click has to land on
        // the reading settings with that row in view.
        assertTrue(nodes(activity).any { it.testTag() == "reading_settings" })
        assertTrue(nodes(activity).any { it.testTag() == "setting_contentFontSize" })
    }
}
