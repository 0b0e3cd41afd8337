/*
 * Checks that an answer's AI summary reaches the reader's view model from two local stubs. Bob is
 * signed in on the site stub, the answer is loaded into one ArticleViewModel, and the checked-in
 * custom AI settings are pointed at the AI stub, written to the app's files directory and read
 * back through CustomAiConfigFile. The same model then gets three requestAiSummary calls with
 * different configs. After each call the test reads aiSummaryText and aiSummaryError before making
 * the next call.
 */
package com.github.zenvonia.zhihu.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AiStub
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.ai.CustomAiConfigFile
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.util.AtomicTextFile
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.io.files.Path
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An answer's summary streams into the reader's view model from the custom AI endpoint that
 * settings/custom_ai.json names (stubs/ai_stub.py), a wrong key shows the endpoint's error, and
 * without the custom AI the site's built-in summary (stubs/site_stub.py) arrives.
 */
@RunWith(RobolectricTestRunner::class)
class AiSummaryStubTest {
    @Test
    fun summariesArriveInReader() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Creating and then deleting the temp file leaves a unique path that does not exist yet,
        // for signIn to use; the finally block removes whatever ends up there.
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            SiteStub().use { site ->
                AiStub().use { ai ->
                    val store = site.signIn("bob", accountFile)
                    val environment = ZhihuAccountApiEnvironment(store)
                    val model = ArticleViewModel(Article(type = ArticleType.Answer, id = 701000001), environment.httpClient(), NoMessages, {})
                    model.load(environment)

                    // The checked-in settings name a fixed local address; swapping in ai.url makes
                    // the config reach the stub wherever it is listening.
                    val settings = File("settings/custom_ai.json").readText().replace("http://127.0.0.1:8766", ai.url)
                    val configFile = CustomAiConfigFile(AtomicTextFile(Path(File(app.filesDir, "custom_ai.json").path)))
                    // The settings must be written before load() on the next line, because the
                    // config file object only reads the path when loaded.
                    File(app.filesDir, "custom_ai.json").writeText(settings)
                    val config = configFile.load()
                    model.requestAiSummary(environment, config)
                    assertNull(model.aiSummaryError)
                    // Worked count: the summarised text is the title plus the 8-character sentence
                    // 先写一个小工具。, so the length is the title's non-whitespace characters + 8, over 2
                    // sentences.
                    assertEquals("概要：${model.title}\n先写一个小工具。\n（原文共 2 句，${model.title.filterNot(Char::isWhitespace).length + 8} 字）", model.aiSummaryText)

                    // copy keeps the stub's URL and everything else, so only the key differs and
                    // the endpoint's own error text must surface.
                    model.requestAiSummary(environment, config.copy(apiKey = "wrong-key"))
                    assertTrue(model.aiSummaryError.orEmpty(), model.aiSummaryError.orEmpty().contains("Incorrect API key provided"))

                    // With useForSummary off, the site's built-in summary is used: 1 sentence of
                    // the same 8 characters.
                    model.requestAiSummary(environment, config.copy(useForSummary = false))
                    assertNull(model.aiSummaryError)
                    assertEquals("先写一个小工具。（全文 1 句，8 字）", model.aiSummaryText)
                    store.close()
                }
            }
        } finally {
            accountFile.delete()
        }
    }

    /**
     * Discards every user message so the view model can report without a UI.
     */
    private object NoMessages : UserMessageSink {
        override fun showShortMessage(message: String) = Unit

        override fun showLongMessage(message: String) = Unit
    }
}
