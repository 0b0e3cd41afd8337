package com.github.zenvonia.zhihu

import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.isSelected
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** Launches MainActivity: the bottom bar shows the tabs, the start tab selected and its page shown. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTabsTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun opensOnTheStartTab() {
        val activity = AppUnderTest.launch(ApplicationProvider.getApplicationContext())
        val nodes = AppUnderTest.semanticsRoot(activity).descendants()
        val tabs = nodes.filter { it.testTag()?.startsWith("main_tab_") == true }
        assertEquals(listOf("main_tab_Home"), tabs.map { it.testTag() })
        assertTrue(tabs.single().isSelected())
        assertTrue(nodes.any { it.testTag() == "home_feed" })
    }
}
