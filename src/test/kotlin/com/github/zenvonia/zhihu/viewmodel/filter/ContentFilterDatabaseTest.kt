/*
 * Checks the content-filter Room DAOs directly in an in-memory database. Keywords are read back by
 * type, and browsing history keeps one row per destination key, newest first, trimmed by
 * keepNewest.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.data.applyPlatformDriver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentFilterDatabaseTest {
    @Test
    fun storesKeywordsAndHistoryNewestFirst() = runBlocking {
        val database =
            Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext()) {
                ContentFilterDatabaseConstructor.initialize()
            }.applyPlatformDriver().build()
        try {
            val keywords = database.blockedKeywordDao()
            val keyword = BlockedKeyword(keyword = "剧透", keywordType = "NLP_SEMANTIC", isRegex = true, createdTime = 5)
            // insertKeyword returns the generated id, so the stored row equals the input copied
            // with that id.
            val id = keywords.insertKeyword(keyword)
            assertEquals(listOf(keyword.copy(id = id)), keywords.getKeywordsByType("NLP_SEMANTIC"))
            assertEquals(emptyList<BlockedKeyword>(), keywords.getKeywordsByType("EXACT_MATCH"))

            val history = database.browsingHistoryDao()
            history.insert(BrowsingHistoryEntry(destinationKey = "a", destinationJson = "{\"a\":1}", browsedAt = 1))
            history.insert(BrowsingHistoryEntry(destinationKey = "b", destinationJson = "{\"b\":1}", browsedAt = 2))
            // Visiting a again replaces its row, so it moves to the top.
            history.insert(BrowsingHistoryEntry(destinationKey = "a", destinationJson = "{\"a\":2}", browsedAt = 3))
            assertEquals(listOf("{\"a\":2}", "{\"b\":1}"), history.getDestinationJsonNewestFirst())
            // Keeping 1 drops every row except the newest, the one with browsedAt 3.
            history.keepNewest(1)
            assertEquals(listOf("{\"a\":2}"), history.getDestinationJsonNewestFirst())
        } finally {
            database.close()
        }
    }
}
