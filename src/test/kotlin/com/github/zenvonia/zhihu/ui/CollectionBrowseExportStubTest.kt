/*
 * Checks Alice's collection 901000001 two ways against a SiteStub. The export test calls
 * CollectionContentViewModel directly and reads back the HTML file it writes. The browse test
 * turns on the collectionDirectBrowse preference, launches the app and reads the My Collections
 * tab from the Compose semantics tree. Both tests sign Alice in with the same account.json under
 * the app's files directory. The browse test closes that store at once, so the launched app can
 * sign in from the file itself.
 */
package com.github.zenvonia.zhihu.ui

import android.app.Application
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.viewmodel.ArticleExporter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Against stubs/site_stub.py, Alice's collection "好回答" (two answers) exported, and browsed directly. */
@RunWith(RobolectricTestRunner::class)
class CollectionBrowseExportStubTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() {
        // Runs after each test, so a Koin context started while the app was launched is not left
        // for the next test.
        stopKoin()
    }

    @Test
    fun exportWritesOneHtmlFileWithTheAnswers() = SiteStub().use { site ->
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val path = runBlocking {
            val environment = ZhihuAccountApiEnvironment(site.signIn("alice", File(context.filesDir, "account.json")))
            // exportToHtml returns the path of the file it wrote, and NoMessages drops any message
            // it reports.
            CollectionContentViewModel("901000001").exportToHtml(environment, ArticleExporter(activity), NoMessages)
        }
        val html = File(path).readText()
        // The two answers' questions, each once.
        for (title in listOf("<h1>今年读过最好的书是哪本？</h1>", "<h1>旅行时带什么相机？</h1>")) {
            // Splitting on a title gives two parts only when the title occurs exactly once:
            // "a<h1>T</h1>b" gives [a, b], while a repeated answer would give three parts.
            assertTrue(html, html.split(title).size == 2)
        }
    }

    @Test
    fun directBrowseShowsTheFirstCollectionsItems() = SiteStub().use { site ->
        runBlocking { site.signIn("alice", File(context.filesDir, "account.json")).close() }
        // Written with commit rather than apply, so the flag is on disk before the app starts and
        // reads it.
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE).edit()
            .putBoolean("collectionDirectBrowse", true).commit()
        val activity = AppUnderTest.launch(context)
        // Each helper reads the semantics tree afresh, so calls made after settle see the current
        // screen; settle idles the activity ten times, about 100 ms apart.
        fun nodes() = AppUnderTest.semanticsRoot(activity).descendants()
        fun texts() = nodes().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
        fun settle() = repeat(10) {
            Thread.sleep(100)
            AppUnderTest.idle(activity)
        }
        nodes().first { it.testTag() == "main_tab_MyCollections" }.click()
        settle()
        assertTrue(texts().toString(), "好回答" in texts() && "今年读过最好的书是哪本？" in texts())

        // The button that switches to another collection.
        assertTrue(nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("切换收藏夹") == true })
    }

    private object NoMessages : UserMessageSink {
        override fun showShortMessage(message: String) = Unit

        override fun showLongMessage(message: String) = Unit
    }
}
