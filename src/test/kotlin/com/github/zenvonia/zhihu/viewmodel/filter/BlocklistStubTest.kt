/*
 * Checks the blocklist screen's model against the home feed and against rule import and export.
 * Every test database is an in-memory Room database tracked in a list and closed after each test.
 * The first test adds a keyword through BlocklistViewModel and pages a HomeFeedViewModel through
 * the site stub, then reads the blocked-feed records the filter wrote. The second test exports
 * five rules of different kinds, refuses two malformed files, and checks that importing the export
 * into a fresh database yields an identical export.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.data.applyPlatformDriver
import com.github.zenvonia.zhihu.filter.ContentOpenTracker
import com.github.zenvonia.zhihu.filter.RemoteHistorySync
import com.github.zenvonia.zhihu.viewmodel.feed.HomeFeedViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The blocklist screen's model: a keyword added there hides a home-feed card of stubs/site_stub.py,
 * which then shows in the blocked history; the rules exported to a file and imported into an empty
 * blocklist are the same rules, and a file that is no export is refused.
 */
@RunWith(RobolectricTestRunner::class)
class BlocklistStubTest {
    private val databases = mutableListOf<ContentFilterDatabase>()

    private fun database() = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext()) {
        ContentFilterDatabaseConstructor.initialize()
    }.applyPlatformDriver().build().also { databases += it }

    @After
    fun close() = databases.forEach { it.close() }

    @Test
    fun aKeywordHidesAFeedCardThatShowsInBlockedHistory() = runBlocking {
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            SiteStub().use { site ->
                val store = site.signIn("bob", accountFile)
                val database = database()
                // addKeyword returns null when the rule is accepted and an error text otherwise.
                assertNull(BlocklistViewModel(database).addKeyword("相机"))
                val settings = MapSettings()
                // No NLP callback and no semantic matcher are given, so only the plain keyword
                // rule can hide cards here.
                val filter = HomeFeedFilter(database, settings, RemoteHistorySync(settings, database.contentOpenEventDao()), ContentOpenTracker(database), {}, { null })
                val feed = HomeFeedViewModel(filter)
                // Three pages go once round the stand-in's five cards.
                feed.load(ZhihuAccountApiEnvironment(store), reset = true)
                repeat(2) { feed.load(ZhihuAccountApiEnvironment(store), reset = false) }
                assertTrue(feed.displayItems.none { "相机" in it.title })

                val history = database.blockedFeedRecordDao().observeAll().first()
                // The same card can be blocked on more than one page, so the records are made
                // distinct before comparing.
                assertEquals(listOf("旅行时带什么相机？" to "关键词: 相机"), history.map { it.title to it.blockedReason }.distinct())
                store.close()
            }
        } finally {
            accountFile.delete()
        }
    }

    @Test
    fun exportedRulesImportIntoAnEmptyBlocklistAndAMalformedFileIsRefused() = runBlocking {
        val source = database()
        val model = BlocklistViewModel(source)
        assertNull(model.addKeyword("^第\\d+集", caseSensitive = true, isRegex = true))
        assertNull(model.addUser("u1", "Bob"))
        assertNull(model.addTopic("19550517", "编程"))
        // The NLP phrase and the question author go in through the DAOs, so the export covers rule
        // kinds the model is not used to add here.
        source.blockedKeywordDao().insertKeyword(BlockedKeyword(keyword = "股票 暴跌", keywordType = KeywordType.NLP_SEMANTIC.name))
        source.blockedQuestionAuthorDao().insertUser(BlockedQuestionAuthor("u2", "Carol", "carol"))
        val exported = DatabaseBlocklistRuleExporter(source)()

        val target = database()
        val imported = BlocklistViewModel(target)
        // Neither plain text nor JSON with unexpected fields is accepted, and a refused file adds
        // no keyword.
        assertEquals("导入失败: 文件格式无效", imported.importRules("keywords: 相机"))
        assertEquals("导入失败: 文件格式无效", imported.importRules("""{"keywords": [{"word": "x"}]}"""))
        assertEquals(0, target.blockedKeywordDao().getKeywordCount())

        // 5 = regex keyword + user + topic + NLP phrase + question author.
        assertEquals("已导入 5 条规则", imported.importRules(exported))
        // The export time is zeroed so that the two exports are compared by their rules only.
        fun rules(json: String) = Json.decodeFromString(BlocklistBackup.serializer(), json).copy(exportTime = 0)
        assertEquals(rules(exported), rules(DatabaseBlocklistRuleExporter(target)()))
        // Both keywords are imported, yet the model's keyword list shows only the regex and leaves
        // out the NLP phrase.
        assertEquals(listOf("^第\\d+集"), imported.keywords.map { it.keyword })
    }
}
