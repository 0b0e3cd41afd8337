package com.github.zenvonia.zhihu

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.isSelected
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Signed in, launches MainActivity on its start tab, then chooses the Account tab of the bottom bar. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTabsTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun choosingATabShowsItsPage() = SiteStub().use { site ->
        val context: Context = ApplicationProvider.getApplicationContext()
        runBlocking { site.signIn("bob", File(context.filesDir, "account.json")).close() }
        val activity = AppUnderTest.launch(ApplicationProvider.getApplicationContext())
        fun nodes() = AppUnderTest.semanticsRoot(activity).descendants()
        fun tabs() = nodes().filter { it.testTag()?.startsWith("main_tab_") == true }
        assertEquals(
            listOf(
                "main_tab_Home", "main_tab_Follow", "main_tab_HotList", "main_tab_Daily", "main_tab_MyCollections",
                "main_tab_History", "main_tab_OnlineHistory", "main_tab_Account",
            ),
            tabs().map { it.testTag() },
        )
        fun selected() = tabs().mapIndexedNotNull { index, tab -> index.takeIf { tab.isSelected() } }
        assertEquals(listOf(0), selected())
        assertTrue(nodes().any { it.testTag() == "home_feed" })

        tabs().last().click()
        // The pager animates to the page; a few seconds of app time at most.
        repeat(5) { if (!tabs().last().isSelected()) AppUnderTest.idle(activity) }

        assertEquals(listOf(tabs().size - 1), selected())
        assertTrue(nodes().any { it.testTag() == "account_screen" })
    }
}
