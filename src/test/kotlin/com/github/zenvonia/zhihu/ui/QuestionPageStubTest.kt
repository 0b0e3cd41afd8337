package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.viewmodel.feed.QuestionFeedViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Against stubs/site_stub.py, Bob opens a question: it loads with its answer, and following it
 * adds a follower (still there after a reload).
 */
@RunWith(RobolectricTestRunner::class)
class QuestionPageStubTest {
    @Test
    fun loadsWithAnswersAndFollowChangesFollowerCount() = runBlocking {
        val site = SiteStub()
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            val store = site.signIn("bob", accountFile)
            val environment = ZhihuAccountApiEnvironment(store)
            val model = QuestionFeedViewModel(601000001)
            assertTrue(model.loadQuestion(environment))
            assertEquals("如何开始学写代码？", model.title)
            assertEquals(1, model.answerCount)
            // Seed: Alice follows this question.
            assertEquals(1, model.followerCount)
            assertFalse(model.isFollowing)
            model.loadMore(environment)
            assertEquals(listOf("701000001"), model.allData.map { it.id })
            assertEquals("Alice", model.allData.single().author?.name)

            val messages = mutableListOf<String>()
            val sink = object : UserMessageSink {
                override fun showShortMessage(message: String) { messages += message }
                override fun showLongMessage(message: String) { messages += message }
            }
            val isFollowing = mutableStateOf(model.isFollowing)
            val followerCount = mutableIntStateOf(model.followerCount)
            toggleQuestionFollow(model, environment, sink, isFollowing, followerCount)
            assertTrue(isFollowing.value)
            assertEquals(2, followerCount.intValue)
            assertEquals(listOf("已关注问题"), messages)
            val reloaded = QuestionFeedViewModel(601000001)
            assertTrue(reloaded.loadQuestion(environment))
            assertTrue(reloaded.isFollowing)
            assertEquals(2, reloaded.followerCount)
            store.close()
        } finally {
            site.close()
            accountFile.delete()
        }
    }
}
