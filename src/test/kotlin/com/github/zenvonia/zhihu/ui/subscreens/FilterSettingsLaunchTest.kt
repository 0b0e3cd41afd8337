package com.github.zenvonia.zhihu.ui.subscreens

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import com.github.zenvonia.zhihu.SiteStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The app launched as a user starts it: the account tab leads to the content filter settings, and
 * from there to the blocklist, the blocked history and the similarity test, each left with back.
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
            repeat(3) { if (nodes().none { it.testTag() == expected }) AppUnderTest.idle(activity) }
            assertTrue("$tag should show $expected", nodes().any { it.testTag() == expected })
        }
        fun back() {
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
        assertTrue(nodes().any { it.testTag() == "content_filter_settings" })
    }
}
