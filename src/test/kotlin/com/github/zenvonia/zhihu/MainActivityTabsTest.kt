package com.github.zenvonia.zhihu

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.isSelected
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import com.github.zenvonia.zhihu.reading.AndroidReadingPlayerBridge
import com.github.zenvonia.zhihu.reading.ReadingContentType
import com.github.zenvonia.zhihu.reading.ReadingPlaybackStatus
import com.github.zenvonia.zhihu.reading.ReadingPlayerState
import com.github.zenvonia.zhihu.reading.ReadingQueueItem
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Signed in, launches MainActivity on its start tab, then chooses the Account tab of the bottom bar;
 * while a queue is read aloud, the answer being read opens in place of the one before it.
 */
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

    @Test
    fun readerFollowsTheReadAloudQueue() = SiteStub().use { site ->
        val context: Context = ApplicationProvider.getApplicationContext()
        runBlocking { site.signIn("bob", File(context.filesDir, "account.json")).close() }
        val activity = AppUnderTest.launch(ApplicationProvider.getApplicationContext())
        val queue = listOf(701000002L, 701000003L).map { ReadingQueueItem(ReadingContentType.Answer, it, "") }
        // The texts inside the reader's body; none while no answer is open.
        fun bodyTexts() = AppUnderTest.semanticsRoot(activity).descendants().filter { it.testTag() == "article_body" }
            .flatMap { body -> (listOf(body) + body.descendants()).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty() } }
            .map { it.text }
        // As the reading service publishes it: the first item read (only noted), then the second.
        AndroidReadingPlayerBridge.publish(ReadingPlayerState(ReadingPlaybackStatus.Playing, queue, 0))
        AppUnderTest.idle(activity)
        assertEquals(emptyList<String>(), bodyTexts())
        AndroidReadingPlayerBridge.publish(ReadingPlayerState(ReadingPlaybackStatus.Playing, queue, 1))
        repeat(10) { if (bodyTexts().none { "一台旧胶片机" in it }) AppUnderTest.idle(activity) }
        AndroidReadingPlayerBridge.publish(ReadingPlayerState())
        assertTrue(bodyTexts().toString(), bodyTexts().any { "一台旧胶片机" in it })
    }
}
