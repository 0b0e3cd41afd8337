/*
 * Checks browsing history against the site stub, with Bob signed in. The first test signs Bob in
 * to the app's own account file, opens content in a launched activity, then reads the local
 * history through a HistoryViewModel built from Koin. The second test seeds 25 site read records
 * and pages them through OnlineHistoryViewModel, reading two answers in between to move them to
 * the top. Koin is stopped after each test because the launch starts it.
 */
package com.github.zenvonia.zhihu.ui

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest
import com.github.zenvonia.zhihu.MainActivity
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.navigation.Pin
import com.github.zenvonia.zhihu.viewmodel.feed.HistoryViewModel
import com.github.zenvonia.zhihu.viewmodel.feed.OnlineHistoryViewModel
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Against stubs/site_stub.py: what Bob reads is kept in the local history and shows in the site's. */
@RunWith(RobolectricTestRunner::class)
class BrowsingHistoryStubTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun openedContentIsListedOnceNewestFirstUntilCleared() = SiteStub().use { site ->
        runBlocking { site.signIn("bob", File(context.filesDir, "account.json")).close() }
        val activity = AppUnderTest.launch(context) as MainActivity
        val answer = Article(type = ArticleType.Answer, id = 701000001)
        // The answer is opened twice, the second time after the article.
        for (opened in listOf(answer, Article(type = ArticleType.Article, id = 801000001), answer, Pin(1001000001), Person("alice", "alice"))) {
            activity.navigate(opened)
            // About a second of sleeping and idling for each destination, letting its load and
            // history entry finish.
            repeat(10) {
                Thread.sleep(100)
                AppUnderTest.idle(activity)
            }
        }
        val koin = GlobalContext.get()
        val history = HistoryViewModel(koin.get(), koin.get())
        runBlocking { history.load(koin.get(), reset = true) }
        // Newest first with each key once: the second opening of the answer moves it above the
        // article, and the person opened last comes first.
        assertEquals(
            listOf("people:alice", "pin:1001000001", "answer:701000001", "article:801000001"),
            history.displayItems.map { it.stableKey },
        )
        // The title comes from the fetched question, not from the key.
        assertEquals("如何开始学写代码？", history.displayItems[2].title)
        // A tap on the person opens that person's page.
        assertEquals(Person("alice", "alice"), history.displayItems.first().navDestination)

        runBlocking {
            history.clearHistory()
            history.load(koin.get(), reset = true)
        }
        // After clearing, a reset load finds nothing.
        assertTrue(history.displayItems.isEmpty())
    }

    @Test
    fun onlineHistoryPagesTheSiteReadHistory() = runBlocking {
        // 25 answers read on the site, oldest first: a page of 20, then the other 5.
        val seed = JSONObject(File("stubs/seed.json").readText())
        val reads = JSONArray()
        for (i in 1..25) {
            // Ids 702000001 to 702000025, with created times 1 to 25.
            val id = 702000000L + i
            seed.getJSONArray("answers").put(
                JSONObject(mapOf("id" to id, "question" to 601000001, "author" to "alice", "content" to "<p>$i</p>", "created" to i)),
            )
            // Each read record is [user, type, id], all by Bob.
            reads.put(JSONArray(listOf("bob", "answer", id)))
        }
        seed.put("read_history", reads)
        val seedFile = File.createTempFile("seed", ".json").apply { writeText(seed.toString()) }
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            SiteStub(seedFile).use { site ->
                val environment = ZhihuAccountApiEnvironment(site.signIn("bob", accountFile))
                val model = OnlineHistoryViewModel()
                model.loadMore(environment)
                assertEquals(20, model.allData.size)
                // A full page of 20 leaves more to load.
                assertFalse(model.isEnd)
                assertEquals("answer:702000025", model.allData.first().stableKey)
                // Reading 1 and 2 moves them to the top, so the next page repeats 7 and 6.
                for (id in 702000001..702000002) environment.fetchJson("https://www.zhihu.com/api/v4/answers/$id", "https://www.zhihu.com/")
                model.loadMore(environment)
                // After the two reads the site order is 2, 1, 25 down to 3, and the second page
                // starts at offset 20 with 7, 6, 5, 4, 3. The repeated 7 and 6 are kept once, and
                // 1 and 2 are not added, giving 23 keys from 25 down to 3.
                assertEquals((25 downTo 3).map { "answer:${702000000 + it}" }, model.allData.map { it.stableKey })
                assertTrue(model.isEnd)
            }
        } finally {
            // In `finally`, so both temp files are removed even when an assertion fails.
            seedFile.delete()
            accountFile.delete()
        }
    }
}
