/*
 * Signs Bob in and loads HotListViewModel and DailyViewModel against a default SiteStub. The hot
 * list is checked for titles in heat order and for the first entry's details and destination.
 * Daily stories are checked to change with the date and to resolve through resolveContent to an
 * answer or an article.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.navigation.Question
import com.github.zenvonia.zhihu.navigation.resolveContent
import com.github.zenvonia.zhihu.viewmodel.feed.DailyViewModel
import com.github.zenvonia.zhihu.viewmodel.feed.HotListViewModel
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Against stubs/site_stub.py: the hot list shows the questions ranked by heat, each opening its
 * question, and the Daily of two dates shows different stories, each opening its answer or article.
 */
@RunWith(RobolectricTestRunner::class)
class HotListDailyStubTest {
    @Test
    fun hotListIsRankedAndDailyDiffersByDate(): Unit = runBlocking {
        // Only a unique path is kept; the file itself is removed before signIn.
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        SiteStub().use { site ->
            val store = site.signIn("bob", accountFile)
            val environment = ZhihuAccountApiEnvironment(store)

            val hot = HotListViewModel()
            hot.load(environment, reset = true)
            assertEquals(
                listOf("如何开始学写代码？", "今年读过最好的书是哪本？", "旅行时带什么相机？"),
                hot.displayItems.map { it.title },
            )
            // details carries the heat figure with its 热度 label.
            assertEquals("390 热度", hot.displayItems.first().details)
            // A hot list entry navigates to its question by id and title.
            assertEquals(Question(601000001, "如何开始学写代码？"), hot.displayItems.first().navDestination)

            val daily = DailyViewModel()
            daily.load(environment, LocalDate.of(2026, 3, 1))
            assertEquals(listOf(701000002L, 701000003L), daily.stories.map { it.id })
            // Story URLs are not destinations themselves; resolveContent turns the first one into
            // answer 701000002.
            assertEquals(Article(type = ArticleType.Answer, id = 701000002), resolveContent(daily.stories.first().url))
            // Loading the same model for the next date replaces its stories rather than adding to
            // them.
            daily.load(environment, LocalDate.of(2026, 3, 2))
            assertEquals(listOf(701000003L, 801000001L), daily.stories.map { it.id })
            assertEquals(Article(type = ArticleType.Article, id = 801000001), resolveContent(daily.stories.last().url))
            store.close()
        }
        accountFile.delete()
    }
}
