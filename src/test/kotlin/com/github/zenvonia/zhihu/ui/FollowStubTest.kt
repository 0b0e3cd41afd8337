/*
 * Signs Bob in and checks his follow tab through three models. RecentMomentsViewModel gives the
 * row of followed people and their merged updates. One FollowFeedViewModel runs on Alice's update
 * URL and another on FOLLOW_RECOMMEND_URL. The order matters: Alice's unread count is read before
 * her updates are opened and again afterwards, so the second loadFollowingUsers shows it at zero.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.feed.FOLLOW_RECOMMEND_URL
import com.github.zenvonia.zhihu.viewmodel.feed.FollowFeedViewModel
import com.github.zenvonia.zhihu.viewmodel.feed.RecentMomentsViewModel
import com.github.zenvonia.zhihu.viewmodel.feed.followUserUpdatesUrl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Against stubs/site_stub.py, Bob's follow tab: Alice, whom he follows, is in the row with five
 * unseen updates, which head his updates newest first; reading her updates clears the badge; the
 * recommendations bring an answer by someone Alice follows.
 */
@RunWith(RobolectricTestRunner::class)
class FollowStubTest {
    @Test
    fun followTabShowsFollowedPeoplesUpdates() = runBlocking {
        // Deleted at once, so only a unique path is reserved for signIn.
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            SiteStub().use { site ->
                val store = site.signIn("bob", accountFile)
                val environment = ZhihuAccountApiEnvironment(store)

                val moments = RecentMomentsViewModel()
                moments.loadFollowingUsers(environment)
                assertEquals(listOf("Alice" to 5), moments.followingUsers.map { it.actor.name to it.unreadCount })
                // A reset load followed by a non-reset load gives two pages. The five keys are
                // type:id, and Alice's two pins come ahead of the rest.
                moments.load(environment, reset = true)
                moments.load(environment, reset = false)
                assertEquals(
                    listOf("pin:1001000002", "pin:1001000001", "question:601000002", "article:801000001", "answer:701000001"),
                    moments.displayItems.map { it.stableKey },
                )
                // localReason names the actor and what was done, here Alice posting a pin.
                assertEquals("Alice 发布了想法", moments.displayItems.first().localReason)

                val updates = FollowFeedViewModel(followUserUpdatesUrl("alice"))
                updates.load(environment, reset = true)
                assertEquals("pin:1001000002", updates.displayItems.first().stableKey)
                // Reloading the row after her updates were read shows Alice's count back at zero.
                moments.loadFollowingUsers(environment)
                assertEquals(0, moments.followingUsers.single().unreadCount)

                val recommend = FollowFeedViewModel(FOLLOW_RECOMMEND_URL)
                recommend.load(environment, reset = true)
                assertEquals(listOf("answer:701000003"), recommend.displayItems.map { it.stableKey })
                assertEquals("Alice 关注了作者", recommend.displayItems.single().localReason)
                store.close()
            }
        } finally {
            accountFile.delete()
        }
    }
}
