/*
 * Runs three checks of the notification features against SiteStub and Android storage. The first
 * signs alice in to vote on bob's answer. It then saves bob's session to account.json under
 * filesDir before launching the app, and taps through the UI by test tag while reading semantics
 * text. The second uses the view models directly to find Alice's thread, send messages and reload
 * it. The third writes a notification setting through one store and reads it through a new one.
 * Koin is stopped after each test so that the next one starts without leftover state.
 */
package com.github.zenvonia.zhihu.ui

import android.app.Activity
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.data.VoteUpState
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.notification.AndroidNotificationSettingsStore
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.viewmodel.ArticleViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Against stubs/site_stub.py: Alice's vote on Bob's answer reaches Bob's notification list, from
 * the account tab, and opens the answer; a message Bob sends shows in the thread, a blank one is
 * not sent; a notification setting outlives its store.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsStubTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun aVoteShowsAsANotificationThatOpensTheAnswer() = SiteStub().use { site ->
        val answer = Article(type = ArticleType.Answer, id = 701000002)
        runBlocking {
            // Alice's account file is a deleted temp path, which is also marked for deletion when
            // the JVM exits.
            val alice = site.signIn("alice", File.createTempFile("alice", ".json").apply { delete(); deleteOnExit() })
            ArticleViewModel(answer, null, NoMessages, {}).vote(ZhihuAccountApiEnvironment(alice), VoteUpState.Up)
            alice.close()
            // Bob's session is saved under filesDir before the launch below, and this store is
            // closed at once because only the app uses that file afterwards.
            site.signIn("bob", File(context.filesDir, "account.json")).close()
        }
        val activity = AppUnderTest.launch(ApplicationProvider.getApplicationContext())
        tap(activity, "main_tab_Account")
        tap(activity, "account_notifications")
        tap(activity, "notification_entry_vote_thank")
        val texts = texts(activity)
        assertTrue(texts.toString(), "Alice 赞同了你的回答" in texts)
        // Takes the first entry whose test tag starts with notification_12.
        val entry = AppUnderTest.semanticsRoot(activity).descendants()
            .first { it.testTag()?.startsWith("notification_12") == true }
        entry.click()
        settle(activity)
        // Opening the entry shows the answer, whose text contains this phrase. texts is read
        // twice, once for the failure message.
        assertTrue(texts(activity).toString(), texts(activity).any { "一本讲城市的书" in it })
    }

    @Test
    fun aSentMessageShowsInTheThread() = runBlocking {
        SiteStub().use { site ->
            val bob = site.signIn("bob", File.createTempFile("bob", ".json").apply { delete(); deleteOnExit() })
            val environment = ZhihuAccountApiEnvironment(bob)
            // loadHead then loadMore fill allData. peerOf can give null, hence the safe call
            // before the name check.
            val inbox = NotificationViewModel().apply { loadHead(environment); loadMore(environment) }
            val alice = checkNotNull(inbox.allData.map(inbox::peerOf).firstOrNull { it?.name == "Alice" })

            val thread = PrivateMessageViewModel(alice.id).apply { loadMore(environment) }
            // A blank message is refused, so send returns false.
            assertFalse(thread.send(environment, "  "))
            assertTrue(thread.send(environment, "周末见"))
            val reopened = PrivateMessageViewModel(alice.id).apply { loadMore(environment) }
            // The newest message comes first, so the one just sent precedes the two seeded ones.
            assertEquals(listOf("周末见", "谢谢！那本书很好看。", "你好，看了你关于城市的回答。"), reopened.allData.map { it.content })
            bob.close()
        }
    }

    @Test
    fun aNotificationSettingOutlivesItsStore() {
        // setShown writes through a first store instance, and a second instance then reads the
        // same Android storage.
        NotificationSettingsModel(AndroidNotificationSettingsStore(context)).setShown("vote_thank", false)
        val afterRestart = NotificationSettingsModel(AndroidNotificationSettingsStore(context))
        assertEquals(false, afterRestart.shown["vote_thank"])
        // A key never set reads as true, so untouched notification kinds default to shown.
        assertEquals(true, afterRestart.shown["invite"])
    }

    /**
     * Gathers every Text semantics value under the root, flattening nodes that hold several texts;
     * nodes without Text add nothing.
     */
    private fun texts(activity: Activity): List<String> =
        AppUnderTest.semanticsRoot(activity).descendants().flatMap {
            it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text }
        }

    /**
     * Settles before the lookup so the tagged node exists, and after the click so its effects have
     * landed.
     */
    private fun tap(activity: Activity, tag: String) {
        settle(activity)
        AppUnderTest.semanticsRoot(activity).descendants().first { it.testTag() == tag }.click()
        settle(activity)
    }

    /** Gives the app's requests to the stand-in time to answer, running the main looper meanwhile. */
    private fun settle(activity: Activity) {
        // Ten rounds of 100 ms give about one second of waiting.
        repeat(10) {
            Thread.sleep(100)
            AppUnderTest.idle(activity)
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
