package com.github.zenvonia.zhihu.reading

import android.app.Application
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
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
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val first = ReadingQueueItem(ReadingContentType.Answer, 1, "第一个问题", "甲", "第一条的正文。")
    private val second = ReadingQueueItem(ReadingContentType.Answer, 2, "第二个问题", "乙", "第二条的正文。")
    private val request = ReadingStartRequest(listOf(first, second), ReadingPreferences(selectedFields = listOf(ReadingTemplateField.Body)))
    private var service: ServiceController<ContentReadingService>? = null

    @Test
    fun readsQueueAndMovesBetweenItems() {
        AndroidReadingPlayerBridge.start(app, request)
        deliverCommands()
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        runUntil { !AndroidReadingPlayerBridge.state.value.hasSession }
        assertEquals(listOf("第一条的正文。", "第2条，共2条。第二个问题\n第二条的正文。"), engine.spokenTextList)

        AndroidReadingPlayerBridge.start(app, request)
        deliverCommands()
        runUntil { engine.spokenTextList.size == 3 }
        assertEquals("第一条的正文。", engine.lastSpokenText)
        app.startService(ContentReadingService.commandIntent(app, ContentReadingService.ACTION_NEXT))
        deliverCommands()
        runUntil { engine.spokenTextList.size == 4 }
        assertEquals("第二条的正文。", engine.lastSpokenText)
        assertEquals(second.key, AndroidReadingPlayerBridge.state.value.currentItem?.key)
        app.startService(ContentReadingService.commandIntent(app, ContentReadingService.ACTION_PREVIOUS))
        deliverCommands()
        runUntil { engine.spokenTextList.size == 5 }
        assertEquals("第一条的正文。", engine.lastSpokenText)

        app.startService(ContentReadingService.commandIntent(app, ContentReadingService.ACTION_STOP))
        deliverCommands()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(engine.isStopped)
        assertFalse(AndroidReadingPlayerBridge.state.value.hasSession)
        assertEquals(ReadingPlaybackStatus.Idle, AndroidReadingPlayerBridge.state.value.status)
        assertEquals(5, engine.spokenTextList.size)
        service?.destroy()
    }

    /**
     * Hands the intents the app sent to the service, as the system would, without running the main
     * looper after each (the test steps it).
     */
    private fun deliverCommands() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val controller = service ?: Robolectric.buildService(ContentReadingService::class.java, intent).create().also { service = it }
            controller.get().onStartCommand(intent, 0, 0)
        }
    }

    /** Runs the main looper one task at a time, waiting for background loads, until [done]. */
    private fun runUntil(done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(2000) {
            if (done()) return
            if (!looper.isIdle) looper.runOneTask() else Thread.sleep(5)
        }
        error("timed out; state ${AndroidReadingPlayerBridge.state.value}")
    }
}
