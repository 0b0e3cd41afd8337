package com.github.zenvonia.zhihu

import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.isSelected
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** Launches MainActivity and chooses the second tab of its bottom bar. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTabsTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun choosingATabSelectsIt() {
        assumeTrue("MainActivity is not built yet", AppUnderTest.isBuilt)
        val activity = AppUnderTest.launch(ApplicationProvider.getApplicationContext())
        fun tabs() = AppUnderTest.semanticsRoot(activity).descendants()
            .filter { it.testTag()?.startsWith("main_tab_") == true }
        assertTrue(AppUnderTest.semanticsRoot(activity).descendants().any { it.testTag() == "main_bottom_bar" })
        assumeTrue("fewer than two tabs listed in ui/MainTabPages.kt", tabs().size >= 2)
        assertEquals(listOf(true, false), tabs().take(2).map { it.isSelected() })

        tabs()[1].click()
        AppUnderTest.idle(activity)

        assertEquals(listOf(false, true), tabs().take(2).map { it.isSelected() })
    }
}
