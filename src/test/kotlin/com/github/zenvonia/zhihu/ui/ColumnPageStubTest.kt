/*
 * Signs Bob in, wraps his store in ZhihuAccountApiEnvironment and drives ColumnViewModel for
 * column c_alice_notes. The calls go in order: detail, then pinned articles, then the first page
 * of articles, before the title, follower count and lists are checked. The test then toggles
 * follow with a sink that records messages. A second, freshly loaded model shows whether the
 * change is kept by the site and not only in the first model.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.viewmodel.ColumnViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Against stubs/site_stub.py, Bob opens Alice's column: it loads with its pinned article and its
 * articles, and unfollowing it takes a follower away (still so after a reload).
 */
@RunWith(RobolectricTestRunner::class)
class ColumnPageStubTest {
    @Test
    fun loadsWithPinnedArticleAndFollowChangesFollowerCount() = runBlocking {
        val site = SiteStub()
        // The temp file is deleted at once, so only a unique path is reserved and signIn finds no
        // file there.
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            val store = site.signIn("bob", accountFile)
            val environment = ZhihuAccountApiEnvironment(store)
            val model = ColumnViewModel("c_alice_notes")
            model.loadColumnDetail(environment)
            model.refreshPinnedArticles(environment)
            model.loadMore(environment)
            assertEquals("Alice 的笔记", model.title)
            // Seed: Bob and Carol follow it; its first article is pinned, the list is newest first.
            assertEquals(2, model.followerCount)
            assertTrue(model.isFollowing)
            assertEquals(listOf("801000001"), model.pinnedArticles.map { it.id })
            assertEquals(listOf("801000002", "801000001"), model.allData.map { it.id })

            val messages = mutableListOf<String>()
            val sink = object : UserMessageSink {
                override fun showShortMessage(message: String) { messages += message }
                override fun showLongMessage(message: String) { messages += message }
            }
            // Bob already follows the column, so the toggle unfollows it: isFollowing becomes
            // false and the count drops from 2 to 1, with nothing sent to the sink.
            model.toggleFollowSafely(environment, sink)
            assertEquals(emptyList<String>(), messages)
            assertFalse(model.isFollowing)
            assertEquals(1, model.followerCount)
            val reloaded = ColumnViewModel("c_alice_notes")
            reloaded.loadColumnDetail(environment)
            assertFalse(reloaded.isFollowing)
            assertEquals(1, reloaded.followerCount)
            // Closed before the finally block closes the site.
            store.close()
        } finally {
            site.close()
            accountFile.delete()
        }
    }
}
