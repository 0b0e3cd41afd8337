/*
 * Drives SearchViewModel against a SiteStub session as bob. A blank query is refused and leaves
 * query empty. A real query runs asynchronously, so the test polls the main looper until results
 * arrive and then compares their navigation destinations. Suggestions and hot searches are loaded
 * afterwards inside runBlocking, and the hot list must start with the query just searched.
 */
package com.github.zenvonia.zhihu.ui

import android.os.Looper
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.navigation.Question
import com.github.zenvonia.zhihu.viewmodel.feed.SearchViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Against stubs/site_stub.py: an empty query is not sent; "书" finds the stand-in's matching person,
 * question, answer and article, each opening its page; suggestions hold the text; the query then
 * leads the hot searches.
 */
@RunWith(RobolectricTestRunner::class)
class SearchStubTest {
    @Test
    fun searchFindsMatchingItems() {
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            SiteStub().use { site ->
                val store = runBlocking { site.signIn("bob", accountFile) }
                val environment = ZhihuAccountApiEnvironment(store)
                val search = SearchViewModel()

                // search returns false for a whitespace-only query and does not record it.
                assertFalse(search.search(environment, "  "))
                assertEquals("", search.query)

                search.search(environment, "书")
                // The search runs on the main looper; its page arrives from the stand-in.
                repeat(200) {
                    if (search.isLoading || search.allData.isEmpty()) {
                        Thread.sleep(20)
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                    }
                }
                // The order is checked as well: person, question, answer, then article.
                assertEquals(
                    listOf(
                        Person("6b4e1d2f0c3e5f7a9b8c7d6e5f4a3b21", "bob", "Bob"),
                        Question(601000002, "今年读过最好的书是哪本？"),
                        Article("今年读过最好的书是哪本？", ArticleType.Answer, 701000002),
                        Article("投稿：读书笔记", ArticleType.Article, 801000002),
                    ),
                    search.allData.map { it.navDestination },
                )

                runBlocking {
                    search.loadSuggestions(environment, "书")
                    assertEquals(listOf("今年读过最好的书是哪本？", "投稿：读书笔记"), search.suggestions.map { it.query })
                    search.loadHotSearches(environment)
                }
                // The search made above counts toward hot searches and puts 书 first.
                assertEquals("书", search.hotSearches.first().query)
                store.close()
            }
        } finally {
            accountFile.delete()
        }
    }
}
