/*
 * Two tests of the page for question 601000001 against SiteStub. The first uses
 * QuestionFeedViewModel directly: loadQuestion fills the header fields and loadMore fills the
 * answers. toggleQuestionFollow then updates compose states and posts a message, and a reloaded
 * model checks the result again. The second restarts Koin with the app modules plus a module that
 * binds ZhihuApiEnvironment to bob's session. It then renders QuestionScreen under a Navigator
 * that counts back navigations, and checks the activities Robolectric records for the share and
 * log buttons as well as the back count.
 */
package com.github.zenvonia.zhihu.ui

import android.app.Application
import android.content.Intent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.androidZhihuModules
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.navigation.Question
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.feed.QuestionFeedViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Against stubs/site_stub.py, Bob opens a question: it loads with its answer, and following it
 * adds a follower (still there after a reload); its top bar shares its link, opens its log and goes back.
 */
@RunWith(RobolectricTestRunner::class)
class QuestionPageStubTest {
    /**
     * Compose rule that the second test uses to host QuestionScreen.
     */
    @get:Rule
    val composeRule = createComposeRule()

    @Test
    fun loadsWithAnswersAndFollowChangesFollowerCount() = runBlocking {
        val site = SiteStub()
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            val store = site.signIn("bob", accountFile)
            val environment = ZhihuAccountApiEnvironment(store)
            val model = QuestionFeedViewModel(601000001)
            // loadQuestion returns true once the question has loaded.
            assertTrue(model.loadQuestion(environment))
            assertEquals("如何开始学写代码？", model.title)
            assertEquals(1, model.answerCount)
            // Seed: Alice follows this question.
            assertEquals(1, model.followerCount)
            assertFalse(model.isFollowing)
            // Answers load separately from the header fields.
            model.loadMore(environment)
            assertEquals(listOf("701000001"), model.allData.map { it.id })
            assertEquals("Alice", model.allData.single().author?.name)

            val messages = mutableListOf<String>()
            // Collects the shown messages so the follow confirmation text can be checked.
            val sink = object : UserMessageSink {
                override fun showShortMessage(message: String) { messages += message }
                override fun showLongMessage(message: String) { messages += message }
            }
            // The states start from the model's values, and toggleQuestionFollow writes its
            // results into them.
            val isFollowing = mutableStateOf(model.isFollowing)
            val followerCount = mutableIntStateOf(model.followerCount)
            toggleQuestionFollow(model, environment, sink, isFollowing, followerCount)
            assertTrue(isFollowing.value)
            assertEquals(2, followerCount.intValue)
            assertEquals(listOf("已关注问题"), messages)
            val reloaded = QuestionFeedViewModel(601000001)
            assertTrue(reloaded.loadQuestion(environment))
            assertTrue(reloaded.isFollowing)
            assertEquals(2, reloaded.followerCount)
            store.close()
        } finally {
            site.close()
            accountFile.delete()
        }
    }

    @Test
    fun topBarSharesOpensLogAndGoesBack() {
        val site = SiteStub()
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            // signIn is a suspend call and this test is not itself a coroutine, hence the
            // runBlocking.
            val environment = ZhihuAccountApiEnvironment(runBlocking { site.signIn("bob", accountFile) })
            val application = ApplicationProvider.getApplicationContext<Application>()
            // Any Koin context still running is stopped first, because startKoin refuses to start
            // while one is active.
            stopKoin()
            startKoin {
                androidContext(application)
                // The extra module binds ZhihuApiEnvironment to bob's session, so the screen talks
                // to SiteStub.
                modules(androidZhihuModules(application) + module { single<ZhihuApiEnvironment> { environment } })
            }
            var backs = 0
            // Counts back navigations and ignores forward ones.
            val navigator = object : Navigator {
                override fun onNavigate(destination: NavDestination) = Unit
                override fun onNavigateBack() { backs++ }
            }
            composeRule.setContent {
                CompositionLocalProvider(LocalNavigator provides navigator) { QuestionScreen(Question(601000001)) }
            }
            composeRule.onNodeWithContentDescription("分享").performClick()
            // Share starts a chooser, and the send intent it wraps is read from EXTRA_INTENT.
            val chooser = shadowOf(application).nextStartedActivity
            // The typed getParcelableExtra overload needs API 33, so the deprecated one is used.
            @Suppress("DEPRECATION")
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("https://www.zhihu.com/question/601000001", send.getStringExtra(Intent.EXTRA_TEXT))
            composeRule.onNodeWithContentDescription("日志").performClick()
            // The log button starts an activity whose data is the question's log address.
            assertEquals("https://www.zhihu.com/question/601000001/log", shadowOf(application).nextStartedActivity.dataString)
            composeRule.onNodeWithContentDescription("返回").performClick()
            assertEquals(1, backs)
        } finally {
            // Koin is stopped again so that later tests can start it fresh.
            stopKoin()
            site.close()
            accountFile.delete()
        }
    }
}
