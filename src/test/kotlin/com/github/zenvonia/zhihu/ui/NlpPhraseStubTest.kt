/*
 * Tests NLP phrase blocking end to end. The phrase screen's helpers add a phrase to an in-memory
 * filter database, and a HomeFeedFilter with a PhraseSimilarityMatcher screens two pages of the
 * SiteStub feed. The resulting block record is then read back and deleted, and finally the NLP
 * phrases are cleared. Every helper call shares the phrases and records states, and loadData is
 * joined after each change so that those states match the database before anything is asserted. A
 * standalone check first compares SentenceEmbeddingManager similarity scores.
 */
package com.github.zenvonia.zhihu.ui

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.data.applyPlatformDriver
import com.github.zenvonia.zhihu.filter.ContentOpenTracker
import com.github.zenvonia.zhihu.filter.RemoteHistorySync
import com.github.zenvonia.zhihu.nlp.PhraseSimilarityMatcher
import com.github.zenvonia.zhihu.nlp.SentenceEmbeddingManager
import com.github.zenvonia.zhihu.viewmodel.feed.HomeFeedViewModel
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedContentRecord
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedKeyword
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabaseConstructor
import com.github.zenvonia.zhihu.viewmodel.filter.HomeFeedFilter
import com.github.zenvonia.zhihu.viewmodel.filter.MapSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * NLP phrases as the phrase screen adds them: "旧的胶片机" (not in the text) blocks the stand-in's
 * card about a camera ("一台旧胶片机"); the record of it shows with its phrase and is deleted. Two
 * sentences of like wording score higher than two unlike.
 */
@RunWith(RobolectricTestRunner::class)
class NlpPhraseStubTest {
    @Test
    fun aPhraseBlocksASimilarCardWhoseRecordShowsAndDeletes() = runBlocking {
        // Only the order of the two scores is asserted, not any threshold value.
        assertTrue(
            SentenceEmbeddingManager.similarity("今天天气很好", "今天的天气不错") >
                SentenceEmbeddingManager.similarity("今天天气很好", "股票市场大跌"),
        )
        val context: Context = ApplicationProvider.getApplicationContext()
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        val database = Room.inMemoryDatabaseBuilder(context) { ContentFilterDatabaseConstructor.initialize() }
            .applyPlatformDriver().build()
        try {
            SiteStub().use { site ->
                val store = site.signIn("bob", accountFile)
                val phrases = mutableStateOf(emptyList<BlockedKeyword>())
                val records = mutableStateOf(emptyList<BlockedContentRecord>())
                // this is the runBlocking scope that the helper launches its work into.
                addNlpPhrase(context, database, "旧的胶片机", this, phrases, records, mutableStateOf(true))
                // join waits for the reload, so phrases holds the stored phrase before it is read.
                loadData(this, context, database, phrases, records).join()
                assertEquals(listOf("旧的胶片机"), phrases.value.map { it.keyword })

                val settings = MapSettings()
                // Unlike a filter given { null }, this one supplies a PhraseSimilarityMatcher, so
                // a phrase that does not appear literally in a card can still block it.
                val filter = HomeFeedFilter(database, settings, RemoteHistorySync(settings, database.contentOpenEventDao()), ContentOpenTracker(database), {}, { PhraseSimilarityMatcher() })
                val feed = HomeFeedViewModel(filter)
                // Two pages bring each of the stand-in's five cards once.
                feed.load(ZhihuAccountApiEnvironment(store), reset = true)
                feed.load(ZhihuAccountApiEnvironment(store), reset = false)
                // After both pages the camera question is absent from displayItems.
                assertTrue(feed.displayItems.none { it.title == "旅行时带什么相机？" })

                // Reloading after the feed has loaded picks up the record made for the blocked
                // card.
                loadData(this, context, database, phrases, records).join()
                val record = records.value.single()
                assertEquals("旅行时带什么相机？", record.title)
                // The first argument is the failure message, so a failure shows the matched
                // keywords.
                assertTrue(record.matchedKeywords, "旧的胶片机" in record.matchedKeywords)

                // The action object is built with the record and shared states, then invoked with
                // the scope.
                DeleteBlockedRecordAction(context, database, record, this, phrases, records)(this)
                loadData(this, context, database, phrases, records).join()
                assertEquals(emptyList<BlockedContentRecord>(), records.value)
                // 清空全部 leaves the exact keywords.
                database.blockedKeywordDao().insertKeyword(BlockedKeyword(keyword = "自行车"))
                // Only the NLP phrases are cleared; the exact keyword inserted just before
                // survives.
                clearNlpKeywords(context, database, this, phrases, records)
                assertEquals(listOf("自行车"), database.blockedKeywordDao().getAllKeywords().map { it.keyword })
                store.close()
            }
        } finally {
            database.close()
            accountFile.delete()
        }
    }
}
