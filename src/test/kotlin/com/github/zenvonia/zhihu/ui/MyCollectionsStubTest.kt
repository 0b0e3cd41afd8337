/*
 * Drives the collection view models through a full lifecycle against a SiteStub session as bob:
 * create, list, add an answer, read the contents and delete. A fresh MyCollectionsViewModel is
 * made for the create and for each listing, so the assertions read what the site returns and not
 * state held in one model. The steps must run in order, because the collection id found in the
 * listing feeds every later call.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.viewmodel.ArticleViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Against stubs/site_stub.py, Bob creates a collection: it is listed, takes an answer that then
 * shows in its contents, and is gone from the list once deleted.
 */
@RunWith(RobolectricTestRunner::class)
class MyCollectionsStubTest {
    @Test
    fun createsFillsAndDeletesCollection() = runBlocking {
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            SiteStub().use { site ->
                val store = site.signIn("bob", accountFile)
                val environment = ZhihuAccountApiEnvironment(store)

                assertTrue(MyCollectionsViewModel().create(environment, "读书"))
                val listed = MyCollectionsViewModel().apply { load(environment) }
                // single fails if the title is missing or appears twice, so a duplicate create
                // would also fail here.
                val collection = listed.allData.single { it.title == "读书" }

                val answer = Article(type = ArticleType.Answer, id = 701000001)
                // Passes true for the collection's id, after which the collection's contents list
                // the answer. NoMessages swallows any user messages.
                ArticleViewModel(answer, null, NoMessages, {}).toggleCollection(environment, collection.id, true)
                val content = CollectionContentViewModel(collection.id).apply { loadMore(environment) }
                assertEquals(listOf(701000001L), content.allData.map { it.id })

                assertTrue(listed.delete(environment, collection.id))
                // The same model drops the collection from its own list right after delete, and
                // the fresh load below checks that the site removed it too.
                assertTrue(listed.allData.none { it.id == collection.id })
                val reloaded = MyCollectionsViewModel().apply { load(environment) }
                assertTrue(reloaded.allData.none { it.title == "读书" })
                store.close()
            }
        } finally {
            accountFile.delete()
        }
    }

    /**
     * Discards every message, so view model calls that report to the user need no UI.
     */
    private object NoMessages : UserMessageSink {
        override fun showShortMessage(message: String) = Unit

        override fun showLongMessage(message: String) = Unit
    }
}
