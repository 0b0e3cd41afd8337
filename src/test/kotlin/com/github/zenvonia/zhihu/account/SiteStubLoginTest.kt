/*
 * Starts the site stub, checks that the store refuses a made-up z_c0 cookie and accepts one the
 * stub issued, then reads Alice's followers. The first loadMore returns three followers and the
 * second appends two more and reaches the end.
 */
package com.github.zenvonia.zhihu.account

import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.ui.PeopleFollowersViewModel
import com.github.zenvonia.zhihu.util.AtomicTextFile
import kotlinx.coroutines.runBlocking
import kotlinx.io.files.Path
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Starts stubs/site_stub.py, logs in with a cookie it issued and reads Alice's followers, the
 * second page through the first page's next URL.
 */
@RunWith(RobolectricTestRunner::class)
class SiteStubLoginTest {
    @Test
    fun logsInWithCookiesAndReadsTwoPagesOfFollowers() = runBlocking<Unit> {
        // Deleted at once so the store begins with no saved account; deleted again once the stub
        // has stopped.
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        SiteStub().use { site ->
            val store = ZhihuAccountStore(
                ZhihuAccountRepository(AtomicTextFile(Path(accountFile.path))),
                createAccountHttpClientEngine(),
            )
            val token = site.token(store, "bob")

            // A cookie the stub never issued makes login return false and leaves the store signed
            // out.
            assertFalse(store.login(mapOf("z_c0" to "not-a-session")))
            assertTrue(store.login(mapOf("z_c0" to token)))
            assertEquals("Bob", store.session.username)
            // A successful login writes the session token into the account file.
            assertTrue(accountFile.readText().contains(token))

            val environment = ZhihuAccountApiEnvironment(store)
            val followers = PeopleFollowersViewModel(Person("5a3f0c1e9b2d4e6f8a7b6c5d4e3f2a10", "alice", "Alice"))
            // The first page holds three followers and has a next URL, so isEnd stays false.
            followers.loadMore(environment)
            assertEquals(listOf("bob", "carol", "dave"), followers.allData.map { it.urlToken })
            assertFalse(followers.isEnd)
            // The second call follows that URL and appends rather than replaces: five followers in
            // all, and the end is reached.
            followers.loadMore(environment)
            assertEquals(listOf("bob", "carol", "dave", "erin", "frank"), followers.allData.map { it.urlToken })
            assertTrue(followers.isEnd)
            // Counted from the stub's follows: Alice and Grace follow Bob.
            assertEquals(2, followers.allData.first { it.urlToken == "bob" }.followerCount)
            store.close()
        }
        accountFile.delete()
    }
}
