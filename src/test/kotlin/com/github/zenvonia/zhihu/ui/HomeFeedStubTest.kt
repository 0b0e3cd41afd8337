package com.github.zenvonia.zhihu.ui

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.data.applyPlatformDriver
import com.github.zenvonia.zhihu.filter.ContentOpenTracker
import com.github.zenvonia.zhihu.filter.RemoteHistorySync
import com.github.zenvonia.zhihu.viewmodel.feed.HomeFeedViewModel
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedUser
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabaseConstructor
import com.github.zenvonia.zhihu.viewmodel.filter.HomeFeedFilter
import com.github.zenvonia.zhihu.viewmodel.filter.MapSettings
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Against stubs/site_stub.py: the home feed shows a page, a refresh brings the next cards, and
 * after blocking Bob his card is left out and recorded. Bob read one answer elsewhere (seed
 * read_history), so that one is left out too; opened here as well, it counts as read here.
 */
@RunWith(RobolectricTestRunner::class)
class HomeFeedStubTest {
    @Test
    fun refreshBringsNextCardsAndABlockedAuthorIsLeftOut() = runBlocking {
        val seed = File.createTempFile("seed", ".json")
        seed.writeText(File("stubs/seed.json").readText().trimEnd().removeSuffix("}") +
            ""","read_history": [["bob", "answer", 701000003]]}""")
        val site = SiteStub(seed)
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext()) {
            ContentFilterDatabaseConstructor.initialize()
        }.applyPlatformDriver().build()
        try {
            val store = site.signIn("bob", accountFile)
            val environment = ZhihuAccountApiEnvironment(store)

            val settings = MapSettings()
            val remoteHistory = RemoteHistorySync(settings, database.contentOpenEventDao())
            remoteHistory.start(this, environment)
            remoteHistory.awaitRecentPage()
            val filter = HomeFeedFilter(database, settings, remoteHistory, ContentOpenTracker(database), {}, { null })
            val feed = HomeFeedViewModel(filter)

            feed.load(environment, reset = true)
            assertEquals(listOf("answer:701000001", "answer:701000002"), feed.displayItems.map { it.stableKey })
            feed.load(environment, reset = true)
            assertEquals(
                listOf("article:801000001", "article:801000002", "answer:701000001"),
                feed.displayItems.map { it.stableKey },
            )

            database.blockedUserDao().insertUser(BlockedUser("6b4e1d2f0c3e5f7a9b8c7d6e5f4a3b21", "Bob"))
            feed.load(environment, reset = true)
            // The next cards are 701000002 (Bob's), 701000003 (read elsewhere) and 801000001.
            assertEquals(listOf("article:801000001"), feed.displayItems.map { it.stableKey })
            val records = database.blockedFeedRecordDao().observeAll().first()
            assertEquals(
                listOf("今年读过最好的书是哪本？" to "屏蔽用户: Bob"),
                records.filter { it.authorName == "Bob" }.map { it.title to it.blockedReason },
            )
            // 701000003 was left out on the first page and again now.
            assertEquals(2, records.count { it.blockedReason == "已在其他设备阅读" })
            // Once opened here as well, it is this device's read.
            ContentOpenTracker(database).recordOpen("answer", "701000003", "feed")
            filter.filter(listOf(FeedDisplayItem(title = "读过", contentType = "answer", contentId = "701000003")))
            assertEquals("已读", database.blockedFeedRecordDao().observeAll().first().first { it.title == "读过" }.blockedReason)
            store.close()
        } finally {
            site.close()
            database.close()
            accountFile.delete()
            seed.delete()
        }
    }
}
