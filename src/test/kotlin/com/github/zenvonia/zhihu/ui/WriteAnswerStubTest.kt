/*
 * Renders WriteAnswerScreen alone under a compose rule, with a Navigator that only counts back
 * navigations. Koin serves the signed-in ZhihuAccountApiEnvironment. The test first publishes with
 * no text and waits for the refusal to appear, then dismisses it with 关闭. It then types text and
 * publishes again; a back navigation is the sign that this second publish went through. Last, it
 * reads the question's answers through QuestionFeedViewModel with the same environment. SiteStub
 * and the account file are fields so the @After method can close and delete them however the test
 * ends.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.navigation.WriteAnswer
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.feed.QuestionFeedViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Against stubs/site_stub.py, Bob writes an answer in the editor: published empty, the site's
 * refusal shows in the error dialog; with text it is published and shows on the question.
 */
@RunWith(RobolectricTestRunner::class)
class WriteAnswerStubTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val site = SiteStub()
    /**
     * createTempFile followed by delete leaves a unique path with no file at it for signIn to use.
     */
    private val accountFile = File.createTempFile("account", ".json").apply { delete() }

    @After
    fun stop() {
        stopKoin()
        site.close()
        accountFile.delete()
    }

    @Test
    fun emptyAnswerIsRefusedAndWrittenOneShowsOnQuestion() {
        val store = runBlocking { site.signIn("bob", accountFile) }
        val environment = ZhihuAccountApiEnvironment(store)
        // Only ZhihuApiEnvironment is registered, bound to the signed-in environment, for code
        // that looks it up through Koin.
        startKoin { modules(module { single<ZhihuApiEnvironment> { environment } }) }
        var wentBack = 0
        val navigator = object : Navigator {
            // Forward navigation is ignored; only onNavigateBack is counted.
            override fun onNavigate(destination: NavDestination) = Unit
            override fun onNavigateBack() { wentBack++ }
        }
        composeRule.setContent {
            CompositionLocalProvider(LocalNavigator provides navigator) {
                WriteAnswerScreen(WriteAnswer(601000003, "旅行时带什么相机？"))
            }
        }
        composeRule.onNodeWithTag("write_answer_publish").performClick()
        // Polls for up to 10 seconds; substring matching lets the refusal text be wrapped in other
        // dialog text.
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodesWithText("回答内容不能为空", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        composeRule.onNodeWithText("关闭").performClick()

        composeRule.onNodeWithTag("write_answer_text").performTextInput("带一台小相机。")
        composeRule.onNodeWithTag("write_answer_publish").performClick()
        // If the refused publish had also gone back, the count would already be 1 and this wait
        // would pass before the second publish landed.
        composeRule.waitUntil(10_000) { wentBack == 1 }

        // The asserts take allData.first(), so they rely on sortBy = "updated" ordering the
        // freshly published answer ahead of the existing ones.
        val question = QuestionFeedViewModel(601000003).apply { sortBy = "updated" }
        runBlocking { question.loadMore(environment) }
        assertEquals("带一台小相机。", question.allData.first().excerpt)
        assertEquals("Bob", question.allData.first().author?.name)
        store.close()
    }
}
