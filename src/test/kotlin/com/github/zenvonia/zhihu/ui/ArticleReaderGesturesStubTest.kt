/*
 * Gesture tests of ArticleScreen against a site stub built from an edited seed. The stub, Alice's
 * session and the Koin setup are made fresh before each test, and the ZhihuApiEnvironment is bound
 * to that session so the view model and screen load from the stub. showAnswer composes the screen
 * under a Navigator that records destinations and back presses, so navigation is checked without
 * leaving the test. Settings written before showAnswer take effect because the screen reads the
 * same Koin SettingsStore. The model reports user messages to a sink that collects them for
 * failure output.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.androidZhihuModules
import com.github.zenvonia.zhihu.data.VoteUpState
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.navigation.Video
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.ui.article.AnswerDoubleTapAction
import com.github.zenvonia.zhihu.ui.article.PREF_ANSWER_DOUBLE_TAP_ACTION
import com.github.zenvonia.zhihu.ui.article.PREF_HORIZONTAL_ANSWER_SWITCH
import com.github.zenvonia.zhihu.ui.components.PREF_PAGE_TURN_PERCENT
import com.github.zenvonia.zhihu.ui.components.PageTurnCommand
import com.github.zenvonia.zhihu.ui.components.PageTurnDispatcher
import com.github.zenvonia.zhihu.viewmodel.ArticleAnswerSwitchState
import com.github.zenvonia.zhihu.viewmodel.ArticleViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.math.abs

/**
 * Against stubs/site_stub.py, Alice reads Bob's answer 701000002 (made long for the test) in
 * ArticleScreen: with "vote up" chosen, a double tap on the body votes it up; a PageDown sent
 * through the app's PageTurnDispatcher scrolls the body by the stored percent of its height, and at
 * the end of the body opens Carol's next answer to the question, as does a swipe left with 左右滑动切换回答 on.
 * Scrolling down hides the top bar and up shows it; a swipe right goes back; Dave's answer 701000003
 * shows its video as a card that opens the player.
 */
@RunWith(RobolectricTestRunner::class)
class ArticleReaderGesturesStubTest {
    @get:Rule
    val composeRule = createComposeRule()

    /**
     * The seed copy makes one body 120 paragraphs long so it can scroll and page. It also puts
     * Carol's answer 701000006 to question 601000002 first in the answers list, to serve as the
     * next answer.
     */
    private val seed = File.createTempFile("seed", ".json").apply {
        writeText(
            File("stubs/seed.json").readText().replace("<p>一本讲城市的书。</p>", "<p>一段很长的正文。</p>".repeat(120))
                .replace(
                    "\"answers\": [",
                    "\"answers\": [{\"id\": 701000006, \"question\": 601000002, \"author\": \"carol\", \"content\": \"<p>一本诗集。</p>\", \"created\": 1760120000},",
                ),
        )
    }
    /**
     * One stub for each test instance; stop() closes it.
     */
    private val site = SiteStub(seed)
    private val accountFile = File.createTempFile("account", ".json").apply { delete() }
    private val answer = Article(type = ArticleType.Answer, id = 701000002)
    /**
     * Built in start() for the default answer; the video test replaces it before composing.
     */
    private lateinit var model: ArticleViewModel
    private lateinit var settings: SettingsStore

    @Before
    fun start() {
        val store = runBlocking { site.signIn("alice", accountFile) }
        val environment = ZhihuAccountApiEnvironment(store)
        val application = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Koin is stopped before it is started, in case a context is still running.
        stopKoin()
        startKoin {
            androidContext(application)
            modules(androidZhihuModules(application) + module { single<ZhihuApiEnvironment> { environment } })
        }
        // The same SettingsStore the screen reads, so values put here before showAnswer reach it.
        settings = GlobalContext.get().get()
        // The model gets the recording sink and a no-op callback; nothing is passed for its second
        // argument.
        model = ArticleViewModel(answer, null, recordedMessages, {})
    }

    @After
    fun stop() {
        stopKoin()
        site.close()
        accountFile.delete()
        seed.delete()
    }

    private fun showAnswer(article: Article = answer) {
        val navigator = object : Navigator {
            override fun onNavigate(destination: NavDestination) { opened += destination }
            override fun onNavigateBack() { backs++ }
        }
        composeRule.setContent {
            CompositionLocalProvider(LocalNavigator provides navigator) { ArticleScreen(article, model) }
        }
        // Waits up to 10 s for the body to load before any gesture.
        composeRule.waitUntil(10_000) { model.content.isNotEmpty() }
        composeRule.waitForIdle()
    }

    @Test
    fun doubleTapVotesUpWhenChosen() {
        settings.putString(PREF_ANSWER_DOUBLE_TAP_ACTION, AnswerDoubleTapAction.VoteUp.name)
        showAnswer()
        // The answer starts with no up votes, so reaching 1 comes from the double tap.
        assertEquals(0, model.voteUpCount)
        // Below the header, which the top bar's room pushes down to the middle.
        composeRule.onNodeWithTag("article_body").performTouchInput { doubleClick(percentOffset(0.5f, 0.8f)) }
        // A timeout is caught so that the assertion below fails with the collected messages and
        // the count of "双击回答时" dialogs.
        runCatching { composeRule.waitUntil(10_000) { model.voteUpCount == 1 } }
        val dialogs = composeRule.onAllNodesWithText("双击回答时").fetchSemanticsNodes().size
        assertEquals("messages $messages, dialogs $dialogs", 1, model.voteUpCount)
        assertEquals(VoteUpState.Up, model.voteUpState)
    }

    @Test
    fun pageDownScrollsByThePercent() {
        settings.putInt(PREF_PAGE_TURN_PERCENT, 50)
        showAnswer()
        val dispatcher: PageTurnDispatcher = GlobalContext.get().get()
        // Commands sent before the screen registers as the dispatcher's target would go nowhere.
        composeRule.waitUntil(5_000) { dispatcher.hasActiveTarget }
        val height = composeRule.onNodeWithTag("article_body").fetchSemanticsNode().size.height
        val scroll = SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
        // Takes the largest vertical scroll value among all scrollable nodes, so the check does
        // not depend on which node scrolls.
        fun scrolled() = composeRule.onAllNodes(scroll).fetchSemanticsNodes()
            .maxOf { it.config[SemanticsProperties.VerticalScrollAxisRange].value() }
        assertEquals(0f, scrolled())
        composeRule.runOnIdle { dispatcher.dispatch(PageTurnCommand.PageDown) }
        composeRule.waitForIdle()
        // At 50 percent, a body node 2000 px tall must scroll 1000 px, give or take 1.
        assertTrue("scrolled ${scrolled()} of $height", abs(scrolled() - height * 0.5f) <= 1f)
    }

    @Test
    fun pageDownAtTheEndOpensTheNextAnswer() {
        showAnswer()
        val dispatcher: PageTurnDispatcher = GlobalContext.get().get()
        composeRule.waitUntil(5_000) { dispatcher.hasActiveTarget }
        composeRule.runOnIdle { dispatcher.dispatch(PageTurnCommand.PageDown) }
        composeRule.waitForIdle()
        // One page from the top only scrolls; nothing is opened.
        assertEquals(emptyList<NavDestination>(), opened)
        // Jumping to the bottom first, so the next PageDown has nowhere to scroll and opens the
        // next answer.
        composeRule.runOnIdle { dispatcher.dispatch(PageTurnCommand.JumpToBottom) }
        composeRule.waitForIdle()
        composeRule.runOnIdle { dispatcher.dispatch(PageTurnCommand.PageDown) }
        composeRule.waitForIdle()
        assertEquals(listOf(701000006L), opened.map { (it as Article).id })
    }

    @Test
    fun swipeLeftOpensTheNextAnswerWhenChosen() {
        settings.putBoolean(PREF_HORIZONTAL_ANSWER_SWITCH, true)
        showAnswer()
        val switchState: ArticleAnswerSwitchState = GlobalContext.get().get()
        // The swipe is made only once the next answer is known, or it would have nothing to open.
        composeRule.waitUntil(10_000) { switchState.navigator?.nextAnswer != null }
        composeRule.onNodeWithTag("article_body").performTouchInput { swipeLeft() }
        composeRule.waitForIdle()
        assertEquals(listOf(701000006L), opened.map { (it as Article).id })
    }

    @Test
    fun scrollingDownHidesTheTopBarAndUpShowsIt() {
        showAnswer()
        // The bottom edge of the 返回 button; at 0 or less the whole bar has moved above the root.
        fun barBottom() = composeRule.onNodeWithContentDescription("返回").fetchSemanticsNode().boundsInRoot.bottom
        composeRule.onNodeWithTag("article_body").performTouchInput { swipeUp() }
        composeRule.waitForIdle()
        assertTrue("bar bottom ${barBottom()}", barBottom() <= 0f)
        // Swipes from the centre down to the bottom edge, scrolling back up.
        composeRule.onNodeWithTag("article_body").performTouchInput { swipeDown(startY = centerY, endY = bottom) }
        composeRule.waitForIdle()
        assertTrue("bar bottom ${barBottom()}", barBottom() > 0f)
    }

    @Test
    fun swipeRightGoesBack() {
        showAnswer()
        composeRule.onNodeWithTag("article_body").performTouchInput { swipeRight() }
        composeRule.waitForIdle()
        assertEquals(1, backs)
    }

    @Test
    fun videoCardOpensThePlayer() {
        val video = Article(type = ArticleType.Answer, id = 701000003)
        // A new model for the video answer, built before showAnswer composes the screen with it.
        model = ArticleViewModel(video, null, recordedMessages, {})
        showAnswer(video)
        // The card: the one clickable that holds another (its play button).
        composeRule.onNode(hasClickAction() and hasAnyChild(hasClickAction()), useUnmergedTree = true).performClick()
        composeRule.waitForIdle()
        // The card opens the player for video 1501000001 and nothing else.
        assertEquals(listOf<NavDestination>(Video(1501000001)), opened)
    }

    /**
     * Declared after the tests but set up when the test object is built, before start() passes
     * recordedMessages to the model.
     */
    private var backs = 0
    private val opened = mutableListOf<NavDestination>()
    private val messages = mutableListOf<String>()

    private val recordedMessages = object : UserMessageSink {
        override fun showShortMessage(message: String) { messages += message }

        override fun showLongMessage(message: String) { messages += message }
    }
}
