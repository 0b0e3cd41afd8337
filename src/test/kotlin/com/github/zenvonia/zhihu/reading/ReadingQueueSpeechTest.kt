/*
 * Robolectric tests of the reading service, driven through its intents.
 * AndroidReadingPlayerBridge.start and startService calls queue intents that deliverCommands hands
 * to a single ContentReadingService, which it builds on the first intent and keeps in `service`.
 * runUntil then steps the main looper until a check on the bridge's state or the shadow engine
 * passes. No speech comes out until the test fires the shadow TextToSpeech's init listener with
 * SUCCESS. spokenTextList keeps everything spoken since that engine was made, so counts keep
 * rising when a test starts the queue again.
 */
package com.github.zenvonia.zhihu.reading

import android.app.Application
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.androidZhihuModules
import com.github.zenvonia.zhihu.platform.androidSettingsStore
import com.github.zenvonia.zhihu.ui.SettingsUi
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * A two-item queue is read through in order; started again, next and previous move between the
 * items and stop ends the session. Robolectric's text-to-speech stands in for the engine.
 */
@RunWith(RobolectricTestRunner::class)
class ReadingQueueSpeechTest {
    /**
     * Used both to start the bridge and as the shadowed application whose started-service intents
     * deliverCommands drains.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val first = ReadingQueueItem(ReadingContentType.Answer, 1, "第一个问题", "甲", "第一条的正文。")
    private val second = ReadingQueueItem(ReadingContentType.Answer, 2, "第二个问题", "乙", "第二条的正文。")
    /**
     * Only the Body field is selected, so the first item is read as its bare body, as the
     * assertion in the first test expects.
     */
    private val request = ReadingStartRequest(listOf(first, second), ReadingPreferences(selectedFields = listOf(ReadingTemplateField.Body)))
    /**
     * Null until deliverCommands builds the service, then reused for every later command in the
     * same test, which destroys it at the end.
     */
    private var service: ServiceController<ContentReadingService>? = null

    @After
    fun tearDown() {
        // Koin is stopped after every test, which lets a test start it again with its own modules.
        stopKoin()
    }

    @Test
    fun readsQueueAndMovesBetweenItems() {
        // Start only queues an intent; the service does not exist until deliverCommands delivers
        // it.
        AndroidReadingPlayerBridge.start(app, request)
        deliverCommands()
        // This is the engine the service made while handling the start, so it has to be fetched
        // after deliverCommands.
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        // With no commands sent, the queue plays through to its last item and the session closes
        // by itself.
        runUntil { !AndroidReadingPlayerBridge.state.value.hasSession }
        // Reading on by itself speaks the first item as its bare body and puts "第2条，共2条。" and the
        // title before the second item's body.
        assertEquals(listOf("第一条的正文。", "第2条，共2条。第二个问题\n第二条的正文。"), engine.spokenTextList)

        // The same engine is reused, so the list keeps its first two entries and the restart's
        // first item becomes entry 3.
        AndroidReadingPlayerBridge.start(app, request)
        deliverCommands()
        runUntil { engine.spokenTextList.size == 3 }
        assertEquals("第一条的正文。", engine.lastSpokenText)
        app.startService(ContentReadingService.commandIntent(app, ContentReadingService.ACTION_NEXT))
        deliverCommands()
        runUntil { engine.spokenTextList.size == 4 }
        // When reached with ACTION_NEXT, the second item is read as its bare body, without the
        // position and title it gets when reached by reading on.
        assertEquals("第二条的正文。", engine.lastSpokenText)
        // The bridge state moves to the new item, not just the speech.
        assertEquals(second.key, AndroidReadingPlayerBridge.state.value.currentItem?.key)
        app.startService(ContentReadingService.commandIntent(app, ContentReadingService.ACTION_PREVIOUS))
        deliverCommands()
        runUntil { engine.spokenTextList.size == 5 }
        assertEquals("第一条的正文。", engine.lastSpokenText)

        app.startService(ContentReadingService.commandIntent(app, ContentReadingService.ACTION_STOP))
        deliverCommands()
        // Running the looper until it is idle lets any work the stop posted finish before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(engine.isStopped)
        assertFalse(AndroidReadingPlayerBridge.state.value.hasSession)
        assertEquals(ReadingPlaybackStatus.Idle, AndroidReadingPlayerBridge.state.value.status)
        // Nothing more is spoken after stop; the count stays at the 5 reached before.
        assertEquals(5, engine.spokenTextList.size)
        service?.destroy()
    }

    /**
     * Questions and pins are fetched and read (a question's detail, a pin's text); a failing item is
     * skipped forward while reading on, and back after 上一条.
     */
    @Test
    fun readsQuestionAndPinAndSkipsTheWayMoved() {
        // A copy of the seed in which the first empty "detail" gets a paragraph, so question
        // 601000001 has a detail to read; it is spoken without its markup as "问题的细节。".
        val seed = File.createTempFile("seed", ".json").apply {
            writeText(File("stubs/seed.json").readText().replaceFirst("\"detail\": \"\"", "\"detail\": \"<p>问题的细节。</p>\""))
        }
        // The temp file is deleted at once, so only its path is passed to signIn.
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        SiteStub(seed).use { site ->
            val store = runBlocking { site.signIn("bob", accountFile) }
            // The app's modules, plus a ZhihuApiEnvironment bound to the signed-in store, so the
            // service fetches from the stub.
            startKoin {
                androidContext(app)
                modules(androidZhihuModules(app) + module { single<ZhihuApiEnvironment> { ZhihuAccountApiEnvironment(store) } })
            }
            // Item 3 (question 999) is not in the seed, so loading it fails; item 4 carries its
            // own text and needs no fetch.
            val queue = listOf(
                ReadingQueueItem(ReadingContentType.Question, 601000001, ""),
                ReadingQueueItem(ReadingContentType.Pin, 1001000001, "想法"),
                ReadingQueueItem(ReadingContentType.Question, 999, "不存在的问题"),
                second,
            )
            val bodyOnly = ReadingPreferences(selectedFields = listOf(ReadingTemplateField.Body))
            AndroidReadingPlayerBridge.start(app, ReadingStartRequest(queue, bodyOnly))
            deliverCommands()
            val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
            engine.onInitListener.onInit(TextToSpeech.SUCCESS)
            runUntil { !AndroidReadingPlayerBridge.state.value.hasSession }
            // Item 3 is skipped while reading on. Items 2 and 4 keep the "第N条，共4条。" prefix with
            // their titles, and the failure adds no speech.
            assertEquals(
                listOf("问题的细节。", "第2条，共4条。想法\n今天天气很好。", "第4条，共4条。第二个问题\n第二条的正文。"),
                engine.spokenTextList,
            )

            // startIndex 3 begins at `second`, the last item, which becomes spoken entry 4.
            AndroidReadingPlayerBridge.start(app, ReadingStartRequest(queue, bodyOnly, startIndex = 3))
            deliverCommands()
            runUntil { engine.spokenTextList.size == 4 }
            // Going back from index 3 reaches the failing index 2, which is skipped backwards to
            // the pin at index 1, as the two checks below show.
            app.startService(ContentReadingService.commandIntent(app, ContentReadingService.ACTION_PREVIOUS))
            deliverCommands()
            runUntil { engine.spokenTextList.size == 5 }
            assertEquals("第2条，共4条。想法\n今天天气很好。", engine.lastSpokenText)
            assertEquals(1, AndroidReadingPlayerBridge.state.value.currentIndex)
            service?.destroy()
            // The store is closed inside the `use` block, before the stub goes down.
            store.close()
        }
        accountFile.delete()
        seed.delete()
    }

    /**
     * Over the home tab the bar of a running session pauses, goes to the next item and stops; its
     * 朗读设置 turns the author off for the next item and keeps that in settings.
     */
    @Test
    fun barOverMainScreenAndReadingSettings() = SettingsUi.withApp(app) { activity ->
        val third = ReadingQueueItem(ReadingContentType.Answer, 3, "第三个问题", "丙", "第三条的正文。")
        // Preferences are loaded from the stored settings, so the first item is read as title,
        // author and body joined by newlines, as asserted below.
        val preferences = loadReadingPreferences(app.androidSettingsStore())
        AndroidReadingPlayerBridge.start(app, ReadingStartRequest(listOf(first, second, third), preferences))
        deliverCommands()
        // Idling the activity lets the player bar compose before it is searched.
        AppUnderTest.idle(activity)
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        runUntil { engine.spokenTextList.size == 1 }
        assertEquals("第一个问题\n甲\n第一条的正文。", engine.lastSpokenText)

        // The bar may show the state of a frame ago.
        described(activity, "暂停", "播放").click()
        deliverCommands()
        AppUnderTest.idle(activity)
        assertEquals(ReadingPlaybackStatus.Paused, AndroidReadingPlayerBridge.state.value.status)
        // Opens the playlist, then its 朗读设置 panel, where tapping the Author field turns it off.
        described(activity, "播放列表").click()
        AppUnderTest.idle(activity)
        tagged(activity, "reading_preferences").click()
        AppUnderTest.idle(activity)
        tagged(activity, "reading_field_Author").click()
        // Delivers any command the toggle sent before 下一条 is tapped.
        deliverCommands()
        described(activity, "下一条").click()
        deliverCommands()
        runUntil { engine.spokenTextList.size == 2 }
        // The author line is gone from the next item, with no position prefix before it.
        assertEquals("第二个问题\n第二条的正文。", engine.lastSpokenText)

        // The next item opened in the reader; back on the home tab, the bar stops the session.
        app.startService(ContentReadingService.commandIntent(app, ContentReadingService.ACTION_TOGGLE))
        deliverCommands()
        AppUnderTest.idle(activity)
        // Back returns from the reader to the home tab, where the bar is.
        activity.onBackPressedDispatcher.onBackPressed()
        AppUnderTest.idle(activity)
        described(activity, "停止朗读").click()
        deliverCommands()
        AppUnderTest.idle(activity)
        assertFalse(AndroidReadingPlayerBridge.state.value.hasSession)
        // Once the session ends, the bar is removed from the tree, not just hidden.
        assertTrue(SettingsUi.nodes(activity).none { it.testTag() == "reading_player_bar" })
        // The Author change was written to the settings store, so a fresh load sees it.
        assertFalse(ReadingTemplateField.Author in loadReadingPreferences(app.androidSettingsStore()).enabledFields)
        service?.destroy()
    }

    /** The button of the icon described so. */
    private fun described(activity: android.app.Activity, vararg descriptions: String) = SettingsUi.nodes(activity).first { node ->
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { it in descriptions }
    }.let { icon -> generateSequence(icon) { it.parent }.first { it.config.getOrNull(SemanticsActions.OnClick) != null } }

    private fun tagged(activity: android.app.Activity, tag: String) = SettingsUi.tagged(activity, tag)

    /**
     * Hands the intents the app sent to the service, as the system would, without running the main
     * looper after each (the test steps it).
     */
    private fun deliverCommands() {
        // Drains every queued start intent in order, so a command sent while another was handled
        // is delivered too.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            // The service is built and created only on the first intent; later ones go to the same
            // instance.
            val controller = service ?: Robolectric.buildService(ContentReadingService::class.java, intent).create().also { service = it }
            // onStartCommand is called directly with flags and startId 0.
            controller.get().onStartCommand(intent, 0, 0)
        }
    }

    /** Runs the main looper one task at a time, waiting for background loads, until [done]. */
    private fun runUntil(done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        // At most 2000 rounds. Each runs one main-looper task, or sleeps 5 ms when the looper is
        // idle so background loads can post results. Only the sleeps are timed, so the wait is at
        // least 10 s before the error.
        repeat(2000) {
            if (done()) return
            if (!looper.isIdle) looper.runOneTask() else Thread.sleep(5)
        }
        error("timed out; state ${AndroidReadingPlayerBridge.state.value}")
    }
}
