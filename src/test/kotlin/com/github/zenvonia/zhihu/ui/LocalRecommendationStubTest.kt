/*
 * Runs the local recommendation engine against a SiteStub session signed in as bob, with crawled
 * content kept in an in-memory content database. Its output then goes through HomeFeedFilter,
 * which is built on a second in-memory filter database. The engine is asked twice for up to two
 * items: the first call must yield exactly one answer and the second none, so an item is offered
 * only once. Blocking the question's asker in the filter database then makes the filter drop that
 * card. The finally block closes both databases and the site and deletes the account file, even
 * when an assertion fails.
 */
package com.github.zenvonia.zhihu.ui

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.data.applyPlatformDriver
import com.github.zenvonia.zhihu.filter.ContentOpenTracker
import com.github.zenvonia.zhihu.filter.RemoteHistorySync
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedQuestionAuthor
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabaseConstructor
import com.github.zenvonia.zhihu.viewmodel.filter.HomeFeedFilter
import com.github.zenvonia.zhihu.viewmodel.filter.MapSettings
import com.github.zenvonia.zhihu.viewmodel.local.LocalContentDatabaseConstructor
import com.github.zenvonia.zhihu.viewmodel.local.buildLocalContentDatabase
import com.github.zenvonia.zhihu.viewmodel.local.buildLocalRecommendationEngine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Against stubs/site_stub.py: Bob follows Alice, so the local engine crawls her answers and offers
 * each one once, marked as coming from a followed person; blocking the asker of its question leaves
 * it out.
 */
@RunWith(RobolectricTestRunner::class)
class LocalRecommendationStubTest {
    @Test
    fun offersAFolloweesAnswerOnce() = runBlocking {
        val site = SiteStub()
        // createTempFile reserves a unique path and delete() removes the empty file, so signIn
        // starts with no account file at that path.
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        // The engine's content database lives in memory, so no crawled items from earlier runs are
        // present.
        val database = buildLocalContentDatabase(
            Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext()) {
                LocalContentDatabaseConstructor.initialize()
            },
        )
        // Blocks live in a separate filter database, apart from the content the engine crawls.
        val filterDatabase = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext()) {
            ContentFilterDatabaseConstructor.initialize()
        }.applyPlatformDriver().build()
        try {
            val store = site.signIn("bob", accountFile)
            val engine = buildLocalRecommendationEngine(database.contentDao(), ZhihuAccountApiEnvironment(store))

            // It asks for two items although only one followee answer exists, so the assertion
            // below also checks that nothing else is added to fill the request.
            val first = engine.nextRecommendations(2)
            assertEquals(listOf("answer:701000001"), first.map { it.stableKey })
            assertEquals("关注的人", first.single().localReason)
            assertEquals("如何开始学写代码？", first.single().title)
            // A second request returns nothing, because the answer already handed out is not
            // offered again.
            assertEquals(emptyList<String>(), engine.nextRecommendations(2).map { it.stableKey })

            // The card carries its question's asker, Bob, so blocking him as an asker leaves it out.
            filterDatabase.blockedQuestionAuthorDao().insertUser(BlockedQuestionAuthor("6b4e1d2f0c3e5f7a9b8c7d6e5f4a3b21", "Bob"))
            val settings = MapSettings()
            // The filter is built on the same database that holds the block, and its last argument
            // returns null. No phrase matcher takes part here, unlike the NLP phrase test, which
            // passes a PhraseSimilarityMatcher.
            val filter = HomeFeedFilter(filterDatabase, settings, RemoteHistorySync(settings, filterDatabase.contentOpenEventDao()), ContentOpenTracker(filterDatabase), {}, { null })
            // The whole first batch is filtered out, which leaves an empty list.
            assertEquals(emptyList<FeedDisplayItem>(), filter.filter(first))
            // The account store is closed inside the try, before the finally block closes the
            // site.
            store.close()
        } finally {
            site.close()
            database.close()
            filterDatabase.close()
            accountFile.delete()
        }
    }
}
