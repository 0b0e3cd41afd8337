/*
 * Builds an in-memory Room content filter database. ContentOpenTracker, RemoteHistorySync and
 * HomeFeedFilter are wired over it, sharing one MapSettings, and HomeFeedViewModel is fed from
 * SiteStub. Two loads fill displayItems, and opening the first item through the tracker adds one
 * interaction. loadFilterStatsInto reads the DAO into a state holder. clearContentFilterData
 * resets that state, reports through the sink and closes the dialog state. The database is closed
 * in finally, after SiteStub's use block has closed the site.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.runtime.mutableStateOf
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.data.applyPlatformDriver
import com.github.zenvonia.zhihu.filter.ContentFilterStats
import com.github.zenvonia.zhihu.filter.ContentOpenTracker
import com.github.zenvonia.zhihu.filter.RemoteHistorySync
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.viewmodel.feed.HomeFeedViewModel
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabaseConstructor
import com.github.zenvonia.zhihu.viewmodel.filter.HomeFeedFilter
import com.github.zenvonia.zhihu.viewmodel.filter.MapSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Against stubs/site_stub.py: the exposure stats count the cards the home feed showed and the one
 * opened, and clearing them, as the filter settings' dialog does, empties them.
 */
@RunWith(RobolectricTestRunner::class)
class ContentFilterStatsStubTest {
    @Test
    fun statsCountShownAndOpenedCardsAndClearEmptiesThem() = runBlocking {
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext()) {
            ContentFilterDatabaseConstructor.initialize()
        }.applyPlatformDriver().build()
        try {
            SiteStub().use { site ->
                val store = site.signIn("bob", accountFile)
                val settings = MapSettings()
                val tracker = ContentOpenTracker(database)
                val filter = HomeFeedFilter(database, settings, RemoteHistorySync(settings, database.contentOpenEventDao()), tracker, {}, { null })
                val feed = HomeFeedViewModel(filter)
                // The first load resets the feed and the second, with reset = false, continues it;
                // shown is taken after both.
                feed.load(ZhihuAccountApiEnvironment(store), reset = true)
                feed.load(ZhihuAccountApiEnvironment(store), reset = false)
                // A set of stable keys, so an item listed twice counts once; its size is the
                // totalViewed the stats must report.
                val shown = feed.displayItems.map { it.stableKey }.toSet()
                val first = feed.displayItems.first()
                // Only this one open is recorded, so interacted is expected to be exactly 1.
                tracker.recordOpen(first.contentType, first.contentId, "home")

                val dao = database.contentFilterDao()
                val stats = mutableStateOf(ContentFilterStats())
                loadFilterStatsInto(dao, stats)
                // Every other field is left at its default in the expected value, so any extra
                // count also fails this check.
                assertEquals(ContentFilterStats(totalViewed = shown.size, interacted = 1), stats.value)

                val messages = mutableListOf<String>()
                // Starts true so the assert below shows that clearing set it to false.
                val dialog = mutableStateOf(true)
                clearContentFilterData(dao, Messages(messages), stats, dialog)
                // After clearing, the state must equal a fresh ContentFilterStats().
                assertEquals(ContentFilterStats(), stats.value)
                assertEquals(listOf("已清除曝光记录"), messages)
                assertFalse(dialog.value)
                store.close()
            }
        } finally {
            database.close()
            accountFile.delete()
        }
    }

    /**
     * Collects every message, short or long, into the same list so the test can check the exact
     * texts.
     */
    private class Messages(val messages: MutableList<String>) : UserMessageSink {
        override fun showShortMessage(message: String) {
            messages += message
        }

        override fun showLongMessage(message: String) {
            messages += message
        }
    }
}
