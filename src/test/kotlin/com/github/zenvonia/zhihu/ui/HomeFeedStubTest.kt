/*
 * Checks HomeFeedFilter and HomeFeedViewModel against a SiteStub. The first test builds the filter
 * by hand on an in-memory Room database with RemoteHistorySync and ContentOpenTracker. It then
 * watches cards drop out for a blocked author and for an answer read elsewhere, reading the
 * reasons back from blockedFeedRecordDao. The other two tests launch the app and take the filter
 * and database from Koin's GlobalContext. They check a read recorded from the hot list tab and
 * paging on a tall screen, and each stops Koin in finally.
 */
package com.github.zenvonia.zhihu.ui

import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.isSelected
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import com.github.zenvonia.zhihu.MainActivity
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.data.applyPlatformDriver
import com.github.zenvonia.zhihu.filter.ContentOpenTracker
import com.github.zenvonia.zhihu.filter.RemoteHistorySync
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.viewmodel.feed.HomeFeedViewModel
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedUser
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabaseConstructor
import com.github.zenvonia.zhihu.viewmodel.filter.HomeFeedFilter
import com.github.zenvonia.zhihu.viewmodel.filter.MapSettings
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * Against stubs/site_stub.py: the home feed shows a page, a refresh brings the next cards, and
 * after blocking Bob his card is left out and recorded. Bob read one answer elsewhere (seed
 * read_history), so that one is left out too; opened here as well, it counts as read here, as does
 * an answer opened while another tab is shown. On a tall screen the feed keeps asking for pages
 * until the screen is filled.
 */
@RunWith(RobolectricTestRunner::class)
class HomeFeedStubTest {
    @Test
    fun refreshBringsNextCardsAndABlockedAuthorIsLeftOut() = runBlocking {
        // The seed text loses its closing brace and gains a read_history entry, so this works only
        // while stubs/seed.json is a single JSON object ending in }.
        val seed = File.createTempFile("seed", ".json")
        seed.writeText(File("stubs/seed.json").readText().trimEnd().removeSuffix("}") +
            ""","read_history": [["bob", "answer", 701000003]]}""")
        val site = SiteStub(seed)
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        // Kept in memory, so nothing outlives the test.
        val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext()) {
            ContentFilterDatabaseConstructor.initialize()
        }.applyPlatformDriver().build()
        try {
            val store = site.signIn("bob", accountFile)
            val environment = ZhihuAccountApiEnvironment(store)

            val settings = MapSettings()
            val remoteHistory = RemoteHistorySync(settings, database.contentOpenEventDao())
            // Started in the runBlocking scope, then awaited for its first page, so Bob's remote
            // read of 701000003 is stored before the feed is filtered.
            remoteHistory.start(this, environment)
            remoteHistory.awaitRecentPage()
            // The filter shares the database with the started history sync and the
            // ContentOpenTracker; the last two arguments are a no-op lambda and one returning
            // null.
            val filter = HomeFeedFilter(database, settings, remoteHistory, ContentOpenTracker(database), {}, { null })
            val feed = HomeFeedViewModel(filter)

            feed.load(environment, reset = true)
            assertEquals(listOf("answer:701000001", "answer:701000002"), feed.displayItems.map { it.stableKey })
            // A second reset load brings the next cards rather than the same page again.
            feed.load(environment, reset = true)
            assertEquals(
                listOf("article:801000001", "article:801000002", "answer:701000001"),
                feed.displayItems.map { it.stableKey },
            )

            // Blocking Bob inserts a row that the filter consults on the next load.
            database.blockedUserDao().insertUser(BlockedUser("6b4e1d2f0c3e5f7a9b8c7d6e5f4a3b21", "Bob"))
            feed.load(environment, reset = true)
            // The next cards are 701000002 (Bob's), 701000003 (read elsewhere) and 801000001.
            assertEquals(listOf("article:801000001"), feed.displayItems.map { it.stableKey })
            // first() on the Flow takes the records stored so far.
            val records = database.blockedFeedRecordDao().observeAll().first()
            assertEquals(
                listOf("今年读过最好的书是哪本？" to "屏蔽用户: Bob"),
                records.filter { it.authorName == "Bob" }.map { it.title to it.blockedReason },
            )
            // 701000003 was left out on the first page and again now.
            assertEquals(2, records.count { it.blockedReason == "已在其他设备阅读" })
            // Once opened here as well, it is this device's read.
            ContentOpenTracker(database).recordOpen("answer", "701000003", "feed")
            // Filtered as a one-item list; the stored reason is then 已读 rather than the
            // read-elsewhere reason, since the open is now local.
            filter.filter(listOf(FeedDisplayItem(title = "读过", contentType = "answer", contentId = "701000003")))
            assertEquals("已读", database.blockedFeedRecordDao().observeAll().first().first { it.title == "读过" }.blockedReason)
            store.close()
        } finally {
            // Cleanup runs even if an assertion fails: the site, the database, the account file
            // and the edited seed.
            site.close()
            database.close()
            accountFile.delete()
            seed.delete()
        }
    }

    @Test
    fun anAnswerOpenedFromTheHotListTabCountsAsReadHere() = SiteStub().use { site ->
        val context: Application = ApplicationProvider.getApplicationContext()
        // The account is written to the app's own files directory and the store closed, so the
        // launched app signs in from that file.
        runBlocking { site.signIn("bob", File(context.filesDir, "account.json")).close() }
        try {
            // Cast to MainActivity for its navigate method.
            val activity = AppUnderTest.launch(context) as MainActivity
            fun hotTab() = AppUnderTest.semanticsRoot(activity).descendants().single { it.testTag() == "main_tab_HotList" }
            hotTab().click()
            // Idles up to five times, stopping once the hot list tab reports itself selected.
            repeat(5) { if (!hotTab().isSelected()) AppUnderTest.idle(activity) }
            // Opens the answer while the hot list tab is shown; about one second of idling then
            // lets the open be recorded.
            activity.navigate(Article(type = ArticleType.Answer, id = 701000001))
            repeat(10) {
                Thread.sleep(100)
                AppUnderTest.idle(activity)
            }
            val database = GlobalContext.get().get<ContentFilterDatabase>()
            val read = FeedDisplayItem(title = "读过", contentType = "answer", contentId = "701000001")
            // An empty result means the filter dropped the item as already read.
            assertEquals(emptyList<FeedDisplayItem>(), runBlocking { GlobalContext.get().get<HomeFeedFilter>().filter(listOf(read)) })
            val records = runBlocking { database.blockedFeedRecordDao().observeAll().first() }
            assertEquals("已读", records.first { it.title == "读过" }.blockedReason)
            // Its one open event is from the tab shown.
            val fromElsewhere = runBlocking { database.contentOpenEventDao().getOpenedContentIds("answer", listOf("701000001"), "HotList") }
            assertEquals(emptyList<String>(), fromElsewhere)
        } finally {
            stopKoin()
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun aTallScreenLoadsPagesUntilItIsFilled() {
        // 20 more answers, so the stand-in's pages of three go on past the second.
        val seed = JSONObject(File("stubs/seed.json").readText())
        for (i in 1..20) {
            seed.getJSONArray("answers").put(
                JSONObject(mapOf("id" to 702000000L + i, "question" to 601000003, "author" to "carol", "content" to "<p>$i</p>", "created" to i)),
            )
        }
        val seedFile = File.createTempFile("seed", ".json").apply { writeText(seed.toString()) }
        val context: Application = ApplicationProvider.getApplicationContext()
        try {
            SiteStub(seedFile).use { site ->
                runBlocking { site.signIn("bob", File(context.filesDir, "account.json")).close() }
                val activity = AppUnderTest.launch(context)
                // IndexForKey on the home_feed list returns -1 until an item with that key has
                // been placed.
                fun indexOf(key: String) = AppUnderTest.semanticsRoot(activity).descendants()
                    .single { it.testTag() == "home_feed" }.config[SemanticsProperties.IndexForKey](key)
                // The second page ends with 702000003 and leaves the end in view, so the third is asked for.
                repeat(30) { if (indexOf("answer:702000006") < 0) { Thread.sleep(100); AppUnderTest.idle(activity) } }
                assertTrue(indexOf("answer:702000006") >= 0)
            }
        } finally {
            // stopKoin and the seed file deletion run even when the wait fails.
            stopKoin()
            seedFile.delete()
        }
    }
}
