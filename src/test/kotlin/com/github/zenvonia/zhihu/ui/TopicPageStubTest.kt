package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.platform.UserMessageSink
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Against stubs/site_stub.py, Bob opens the topic 互联网: it loads with an answer and a pin in its
 * feed, and following it adds a follower (still so after a reload).
 */
@RunWith(RobolectricTestRunner::class)
class TopicPageStubTest {
    @Test
    fun loadsWithFeedAndFollowChangesFollowerCount() = runBlocking {
        val site = SiteStub()
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            val store = site.signIn("bob", accountFile)
            val environment = ZhihuAccountApiEnvironment(store)
            val model = TopicViewModel("19550517")
            model.loadTopicDetail(environment)
            assertEquals("互联网", model.name)
            // Seed: Alice follows it; its question has one answer, and one pin is about it.
            assertEquals(1, model.followerCount)
            assertFalse(model.isFollowing)
            model.loadMore(environment)
            assertEquals(listOf("pin:1001000001", "answer:701000001"), model.feed.map { it.stableKey })
            assertEquals("Alice 的想法", model.feed.first().title)

            val messages = mutableListOf<String>()
            val sink = object : UserMessageSink {
                override fun showShortMessage(message: String) { messages += message }
                override fun showLongMessage(message: String) { messages += message }
            }
            model.setTopicFollowing(environment, true, sink)
            assertEquals(emptyList<String>(), messages)
            assertTrue(model.isFollowing)
            assertEquals(2, model.followerCount)
            val reloaded = TopicViewModel("19550517")
            reloaded.loadTopicDetail(environment)
            assertTrue(reloaded.isFollowing)
            assertEquals(2, reloaded.followerCount)
            store.close()
        } finally {
            site.close()
            accountFile.delete()
        }
    }
}
