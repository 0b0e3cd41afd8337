/*
 * Loads Carol's person page as bob through loadPersonPage. That call takes the view model, the
 * SiteStub-backed environment, a HistoryStorage and the in-memory filter database. The test
 * follows her, then reloads with a fresh PersonViewModel to check that the follow and the count
 * come from the site. Finally it toggles the recommendation block and reads the stored user back
 * from blockedUserDao. The steps run in order, since the reload and the block both use the state
 * left by the follow.
 */
package com.github.zenvonia.zhihu.ui

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.data.HistoryStorage
import com.github.zenvonia.zhihu.data.applyPlatformDriver
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabaseConstructor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Against stubs/site_stub.py, Bob opens Carol's page: her counts load, following her adds a
 * follower (still there after a reload), and blocking her in recommendations stores her.
 */
@RunWith(RobolectricTestRunner::class)
class PersonPageStubTest {
    @Test
    fun loadsFollowsAndBlocksInRecommendations() = runBlocking {
        val site = SiteStub()
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext()) {
            ContentFilterDatabaseConstructor.initialize()
        }.applyPlatformDriver().build()
        try {
            val store = site.signIn("bob", accountFile)
            val environment = ZhihuAccountApiEnvironment(store)
            // Browsing history is kept in the same in-memory database.
            val storage = HistoryStorage(database.browsingHistoryDao())
            // The first argument is empty here, yet the block below stores a full id, so that id
            // comes from the page load.
            val carol = Person("", "carol", "Carol")

            val model = PersonViewModel(carol)
            loadPersonPage(model, environment, storage, database)
            assertEquals("Carol", model.name)
            // Seed follows: Alice follows Carol, and Carol follows Alice.
            assertEquals(1, model.followerCount)
            assertEquals(1, model.followingCount)
            assertFalse(model.isFollowing)

            // After the toggle the same model reports the follow, and the follower count moves
            // from 1 to 2.
            model.toggleFollow(environment)
            assertTrue(model.isFollowing)
            assertEquals(2, model.followerCount)
            val reloaded = PersonViewModel(carol)
            loadPersonPage(reloaded, environment, storage, database)
            assertTrue(reloaded.isFollowing)
            assertEquals(2, reloaded.followerCount)

            // Only the DAO is passed, with no environment, so the block is stored locally.
            reloaded.toggleRecommendationBlock(database.blockedUserDao())
            assertTrue(reloaded.isBlockedInRecommendations)
            assertEquals(
                listOf("7c5f2e3a1d4f6a8b0c9d8e7f6a5b4c32" to "Carol"),
                database.blockedUserDao().getAllUsers().map { it.userId to it.userName },
            )
            store.close()
        } finally {
            site.close()
            database.close()
            accountFile.delete()
        }
    }
}
