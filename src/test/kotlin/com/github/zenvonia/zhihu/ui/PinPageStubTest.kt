/*
 * Uses PinViewModel against a SiteStub session as bob for two pins: one carrying a poll and one
 * carrying a link card. For each pin it acts through the model, then loads a fresh PinViewModel to
 * confirm the site kept the change.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Against stubs/site_stub.py, Bob votes in the poll of his pin and likes Carol's pin with a link
 * card; a reload shows both.
 */
@RunWith(RobolectricTestRunner::class)
class PinPageStubTest {
    @Test
    fun votesInPollAndLikesPin() = runBlocking {
        val site = SiteStub()
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            val store = site.signIn("bob", accountFile)
            val environment = ZhihuAccountApiEnvironment(store)
            val pollPin = PinViewModel(1001000003)
            pollPin.load(environment)
            assertEquals("周末去哪家书店？", pollPin.text)
            // The !! chain fails the test if the pin, its bottom poll or its voting part is
            // absent.
            val poll = pollPin.pin!!.bottomPoll!!.voting!!
            // Seed: Alice voted for the first option.
            assertFalse(poll.isVoted)
            assertEquals("最多选择一项，1 人参与，长期有效", poll.statusText())
            // Votes for the option with id "2". With the seeded vote on the first option, the
            // counts become 1 and 1.
            pollPin.vote(environment, "2")
            val reloadedPoll = PinViewModel(1001000003).apply { load(environment) }.pin!!.bottomPoll!!.voting!!
            // The model's own poll after voting equals the reloaded one, so vote brought the local
            // state in line with the site.
            assertEquals(pollPin.pin!!.bottomPoll!!.voting, reloadedPoll)
            assertTrue(reloadedPoll.isVoted)
            assertEquals(listOf(1, 1), reloadedPoll.options.map { it.votingCount })

            val linkPin = PinViewModel(1001000004)
            linkPin.load(environment)
            assertEquals(PinLinkCardPreview("第一篇笔记", "你好。"), linkPin.linkCard)
            // Before the like the pin shows not liked with one like, and toggleLike returns the
            // new state with two likes.
            assertEquals(PinLikeResult(isLiked = false, likeCount = 1), linkPin.like)
            assertEquals(PinLikeResult(isLiked = true, likeCount = 2), linkPin.toggleLike(environment))
            assertEquals(PinLikeResult(isLiked = true, likeCount = 2), PinViewModel(1001000004).apply { load(environment) }.like)
            store.close()
        } finally {
            site.close()
            accountFile.delete()
        }
    }
}
