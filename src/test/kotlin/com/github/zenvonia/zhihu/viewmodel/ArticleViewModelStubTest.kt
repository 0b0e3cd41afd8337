/*
 * Checks the answer reader against the site stub with Alice signed in. withAliceOnStub seeds two
 * extra answers to question 601000001, so that it has three, and hands each test Alice's
 * environment. ArticleViewModel.load, given an ArticleAnswerSwitchState, sets up the navigator
 * that ArticleAnswerNavigationState reads to show previous and next answers. The last test starts
 * Koin with that environment so the composed collection and question screens share the switch
 * state with the test. A recording Navigator captures what each tap asks to open, and the test
 * then loads that answer itself.
 */
package com.github.zenvonia.zhihu.viewmodel

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
import com.github.zenvonia.zhihu.navigation.Question
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.ui.CollectionContentViewModel
import com.github.zenvonia.zhihu.ui.CollectionItemList
import com.github.zenvonia.zhihu.ui.QuestionScreen
import com.github.zenvonia.zhihu.ui.article.ArticleAnswerNavigationState
import com.github.zenvonia.zhihu.ui.article.articleActionText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Against stubs/site_stub.py, signed in as Alice: an answer loads with its author, badge, counts
 * and endorsement; a vote up shows after reopening; the question's answers come in order; an
 * answer added to a new collection is listed in it. Each answer shows its own neighbours; one opened
 * from a collection or a question page's 最新 list steps through that list.
 */
@RunWith(RobolectricTestRunner::class)
class ArticleViewModelStubTest {
    /**
     * Only the collection-and-question test composes UI; the others use the rule's Robolectric
     * environment alone.
     */
    @get:Rule
    val composeRule = createComposeRule()

    @Test
    fun answerLoadsVotesAndKnowsItsNeighbours() = withAliceOnStub { environment ->
        val article = Article(type = ArticleType.Answer, id = 701000004)
        val switchState = ArticleAnswerSwitchState()
        val model = ArticleViewModel(article, null, NoMessages, {})
        model.load(environment, switchState)
        assertEquals("如何开始学写代码？", model.title)
        assertEquals(601000001L, model.questionId)
        assertEquals("Carol", model.authorName)
        assertEquals(1, model.voteUpCount)
        assertEquals("Bob 赞同了该回答", model.votersSocialText)

        // The question's answers are listed oldest first: 701000001, 701000004, 701000005.
        val navigator = switchState.navigator as QuestionAnswerNavigator
        assertEquals(701000005L, navigator.nextAnswer?.id)
        assertEquals(701000001L, navigator.previousAnswer?.id)
        // 701000001 is the oldest answer, so prefetching before it finds nothing and
        // previousAnswer clears.
        navigator.prefetchPrevious(701000001)
        assertNull(navigator.previousAnswer)

        // Carol's answer starts with Bob's single vote, so Alice's vote takes it from 1 to 2.
        model.vote(environment, VoteUpState.Up)
        assertEquals(2, model.voteUpCount)
        // A fresh model that reloads from the stub shows that the vote was kept by the site, not
        // just in the first model.
        val reopened = ArticleViewModel(article, null, NoMessages, {})
        reopened.load(environment)
        assertEquals(2, reopened.voteUpCount)
        assertEquals(VoteUpState.Up, reopened.voteUpState)
        val badged = ArticleViewModel(Article(type = ArticleType.Answer, id = 701000001), null, NoMessages, {})
        badged.load(environment)
        assertEquals("编程话题下的优秀答主", badged.authorBadge)
    }

    @Test
    fun answerGoesIntoANewCollectionAndIsShared() = withAliceOnStub { environment ->
        val article = Article(type = ArticleType.Answer, id = 701000001)
        val model = ArticleViewModel(article, null, NoMessages, {})
        model.load(environment)
        // Alice's seed data has one collection, and this answer is not in it yet.
        assertEquals(listOf("好回答"), model.collections.map { it.title })
        assertFalse(model.isFavorited)

        model.createNewCollection(environment, "新收藏", "", false)
        val created = model.collections.single { it.title == "新收藏" }
        // Adding to the new collection must mark both that entry and the answer as a whole as
        // favourited.
        model.toggleCollection(environment, created.id, add = true)
        assertTrue(model.collections.single { it.id == created.id }.isFavorited)
        assertTrue(model.isFavorited)

        // The share text begins with the answer's canonical URL, built from the question id and
        // answer id.
        val shareText = articleActionText(article, model.questionId, model.title, model.authorName)
        assertTrue(shareText.startsWith("https://www.zhihu.com/question/601000001/answer/701000001"))
    }

    @Test
    fun eachAnswerShowsItsOwnNeighbours() = withAliceOnStub { environment ->
        val switchState = ArticleAnswerSwitchState()
        // Opening 701000005 before 701000004 with the same switch state checks that loading a
        // later answer does not overwrite the neighbours of an earlier one.
        val c = openAnswer(701000005, environment, switchState)
        val b = openAnswer(701000004, environment, switchState)
        assertEquals(listOf("Alice", "Dave"), shownNeighbours(b, switchState))
        // 701000005 is the newest answer: its previous answer is Carol's 701000004 and there is no
        // next.
        assertEquals(listOf("Carol", null), shownNeighbours(c, switchState))
    }

    @Test
    fun collectionAndQuestionListsStepInTheirOrder() = withAliceOnStub { environment ->
        val application = ApplicationProvider.getApplicationContext<Application>()
        // Koin is restarted so the app modules and an extra binding to Alice's environment are the
        // ones the composed screens resolve.
        stopKoin()
        startKoin {
            androidContext(application)
            modules(androidZhihuModules(application) + module { single<ZhihuApiEnvironment> { environment } })
        }
        // The test takes the switch state from Koin so it is the same instance the screens record
        // their lists into.
        val switchState: ArticleAnswerSwitchState = GlobalContext.get().get()
        // Flipping this state later recomposes the content from the collection list to the
        // question screen without a second setContent.
        var showQuestion by mutableStateOf(false)
        composeRule.setContent {
            CompositionLocalProvider(LocalNavigator provides recorder) {
                if (showQuestion) QuestionScreen(Question(601000001)) else CollectionItemList(CollectionContentViewModel("901000001"))
            }
        }
        // Alice's collection: Bob's answer about books, then Dave's about cameras.
        composeRule.waitUntil(10_000) { runCatching { composeRule.onNodeWithText("今年读过最好的书是哪本？").performClick() }.isSuccess }
        // The recorder's last destination is the answer the tap asked for; loading it with the
        // shared switch state gives it the collection's order.
        val fromCollection = openAnswer((opened.last() as Article).id, environment, switchState)
        // The books answer is first in the collection, so it has no previous answer, and Dave's
        // camera answer is next.
        assertEquals(listOf(null, "Dave"), shownNeighbours(fromCollection, switchState))
        // Stepping forward must open Dave's answer 701000003, which is the next item in the
        // collection rather than an answer to the same question.
        ArticleAnswerNavigationState(switchState, fromCollection, recorder, null, CoroutineScope(EmptyCoroutineContext), null, "vertical").navigateNext()
        assertEquals(701000003L, (opened.last() as Article).id)

        // Under 最新 the question's answers are Dave's, Carol's, Alice's.
        showQuestion = true
        composeRule.waitUntil(10_000) { runCatching { composeRule.onNodeWithText("最新").performClick() }.isSuccess }
        // The list is read again in that order: Dave's answer then stands above Carol's.
        fun top(author: String) = composeRule.onNodeWithText(author).fetchSemanticsNode().positionInRoot.y
        // Waits until the reloaded 最新 list puts Dave's answer above Carol's.
        composeRule.waitUntil(10_000) { runCatching { top("Dave") < top("Carol") }.getOrDefault(false) }
        // On a loaded machine a tap once went unanswered: tap until the reader is asked for the answer.
        val openedBefore = opened.size
        composeRule.waitUntil(10_000) { runCatching { composeRule.onNodeWithText("Carol").performClick() }.isSuccess && opened.size > openedBefore }
        val fromQuestion = openAnswer((opened.last() as Article).id, environment, switchState)
        // Under 最新 the order is Dave, Carol, Alice, so Carol's answer sits between the other two.
        assertEquals(listOf("Dave", "Alice"), shownNeighbours(fromQuestion, switchState))
        stopKoin()
    }

    /**
     * Loads an answer with the given switch state so that its navigation state is set up the same
     * way the reader sets it up.
     */
    private suspend fun openAnswer(id: Long, environment: ZhihuApiEnvironment, switchState: ArticleAnswerSwitchState) =
        ArticleViewModel(Article(type = ArticleType.Answer, id = id), null, NoMessages, {}).also { it.load(environment, switchState) }

    /** The authors of the previous and next answers the reader shows for [model]. */
    private fun shownNeighbours(model: ArticleViewModel, switchState: ArticleAnswerSwitchState) =
        ArticleAnswerNavigationState(switchState, model, recorder, null, CoroutineScope(EmptyCoroutineContext), null, "vertical")
            .let { listOf(it.previousAnswer?.authorName, it.nextAnswer?.authorName) }

    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private val opened = mutableListOf<NavDestination>()

    private val recorder = object : Navigator {
        override fun onNavigate(destination: NavDestination) { opened += destination }
        override fun onNavigateBack() = Unit
    }

    /**
     * Starts stubs/site_stub.py on the seed plus two later answers to 601000001 (Carol's, voted up by
     * Bob, and Dave's), signs Alice in and runs block with her environment.
     */
    private fun withAliceOnStub(block: suspend (ZhihuApiEnvironment) -> Unit) = runBlocking {
        val seed = File.createTempFile("seed", ".json")
        // Inserts the two answers right after the literal "answers": [ in the seed, with a
        // trailing comma so the existing entries follow; if the seed's text differs, nothing is
        // inserted.
        seed.writeText(
            File("stubs/seed.json").readText().replace(
                "\"answers\": [",
                """"answers": [
                {"id": 701000004, "question": 601000001, "author": "carol", "content": "<p>从改一个现成的脚本开始。</p>", "created": 1760020000, "votes": {"bob": 1}},
                {"id": 701000005, "question": 601000001, "author": "dave", "content": "<p>跟着一本入门书做完所有练习。</p>", "created": 1760030000},""",
            ),
        )
        // This stub is not in a use block, so the finally block closes it together with the temp
        // files.
        val site = SiteStub(seed)
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            val store = site.signIn("alice", accountFile)
            block(ZhihuAccountApiEnvironment(store))
            // The store is closed only when the block returns normally; on failure only the site
            // and files are cleaned up.
            store.close()
        } finally {
            site.close()
            accountFile.delete()
            seed.delete()
        }
    }

    private object NoMessages : UserMessageSink {
        override fun showShortMessage(message: String) = Unit

        override fun showLongMessage(message: String) = Unit
    }
}
