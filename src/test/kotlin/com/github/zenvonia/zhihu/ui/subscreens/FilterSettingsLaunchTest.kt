/*
 * Launches the app signed in as Bob and steps through screens with three local helpers. nodes
 * reads the semantics tree. open clicks a tagged node and waits up to three idle rounds for an
 * expected tag. back goes through the activity's OnBackPressedDispatcher. After returning to the
 * content filter settings, the test picks the rules quality mode, sets the first threshold to 5
 * and launches the app again. HomeFeedFilter and ContentFilterDatabase are then taken from the
 * global Koin context to filter two answers and read the blocked records.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.viewmodel.feed.Feed
import com.github.zenvonia.zhihu.viewmodel.feed.FeedTarget
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import com.github.zenvonia.zhihu.viewmodel.filter.HomeFeedFilter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The app launched as a user starts it: the account tab leads to the content filter settings, and
 * from there to the blocklist, the blocked history and the similarity test, each left with back; the
 * quality filter chosen there is kept and applied after a restart.
 */
@RunWith(RobolectricTestRunner::class)
class FilterSettingsLaunchTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun accountTabLeadsToTheFilterScreens() = SiteStub().use { site ->
        val context: Context = ApplicationProvider.getApplicationContext()
        runBlocking { site.signIn("bob", File(context.filesDir, "account.json")).close() }
        val activity = AppUnderTest.launch(context.applicationContext as android.app.Application) as ComponentActivity
        fun nodes() = AppUnderTest.semanticsRoot(activity).descendants()
        fun open(tag: String, expected: String) {
            nodes().first { it.testTag() == tag }.click()
            // Each round idles only while the expected tag is missing; if three rounds are not
            // enough, the assert names both tags.
            repeat(3) { if (nodes().none { it.testTag() == expected }) AppUnderTest.idle(activity) }
            assertTrue("$tag should show $expected", nodes().any { it.testTag() == expected })
        }
        fun back() {
            // Going through the dispatcher runs whatever back callbacks the app registered, as the
            // system back button would.
            activity.onBackPressedDispatcher.onBackPressed()
            AppUnderTest.idle(activity)
        }

        open("main_tab_Account", "account_screen")
        open("account_recommend_settings", "content_filter_settings")
        open("filter_blocklist", "blocklist_settings")
        back()
        open("filter_blockedHistory", "blocked_feed_history")
        back()
        open("filter_sentenceSimilarity", "sentence_similarity")
        back()
        // Three backs from three sub-screens must each return to the filter settings, not further.
        assertTrue(nodes().any { it.testTag() == "content_filter_settings" })

        // The quality filter with an answer threshold of 5; after a restart a 2-vote answer is left
        // out as 低质量内容 and a 7-vote one kept.
        nodes().first { it.testTag() == "filter_qualityFilterMode_RULES" }.click()
        // The threshold field is set through its SetText action rather than typed; the !! fails if
        // the node has no such action.
        nodes().first { it.testTag() == "filter_quality_0" }.config[SemanticsActions.SetText].action!!(AnnotatedString("5"))
        AppUnderTest.idle(activity)
        // This second launch is the restart; the filter and database below are fetched from
        // GlobalContext after it.
        AppUnderTest.launch(context.applicationContext as android.app.Application)
        // One number gives each answer its title, id and vote count: 2 yields "2 票", id "2" and 2
        // votes, and 7 likewise.
        val answers = listOf(2, 7).map { FeedDisplayItem("$it 票", contentType = "answer", contentId = "$it", feed = Feed(target = FeedTarget(it.toLong(), "answer", voteupCount = it))) }
        // With the threshold at 5, the 2-vote answer falls below it and the 7-vote one does not,
        // so only id "7" remains.
        assertEquals(listOf("7"), runBlocking { GlobalContext.get().get<HomeFeedFilter>().filter(answers) }.map { it.contentId })
        val records = runBlocking { GlobalContext.get().get<ContentFilterDatabase>().blockedFeedRecordDao().observeAll().first() }
        // observeAll().first() takes the current records once; single throws unless exactly one
        // record is titled "2 票".
        assertEquals("低质量内容", records.single { it.title == "2 票" }.blockedReason)
    }
}
