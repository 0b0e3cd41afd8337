/*
 * Signs Bob in and launches the app, then starts read-aloud for one answer before any UI is
 * touched. The start request is caught as the next started service, the service is built and given
 * that intent, and its TextToSpeech is told that initialisation succeeded. The UI is then walked
 * by test tag from the account tab to the developer signed GET screen and its send button, with
 * settle after each click. The response text and all visible texts are read from the semantics
 * tree.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import android.app.Activity
import android.app.Application
import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.reading.AndroidReadingPlayerBridge
import com.github.zenvonia.zhihu.reading.ContentReadingService
import com.github.zenvonia.zhihu.reading.ReadingContentType
import com.github.zenvonia.zhihu.reading.ReadingPreferences
import com.github.zenvonia.zhihu.reading.ReadingQueueItem
import com.github.zenvonia.zhihu.reading.ReadingStartRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.File

/**
 * Signed in to stubs/site_stub.py as Bob: the account tab leads to the developer options, whose
 * signed GET of /api/v4/me shows Bob's profile; after an answer was read aloud, the diagnostics
 * show the read-aloud engine and state.
 */
@RunWith(RobolectricTestRunner::class)
class DeveloperSignedGetStubTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun signedGetShowsMe() = SiteStub().use { site ->
        val context: Context = ApplicationProvider.getApplicationContext()
        // The store signIn returns is closed at once; the launched app gets the account.json path
        // under filesDir.
        runBlocking { site.signIn("bob", File(context.filesDir, "account.json")).close() }
        val activity = AppUnderTest.launch(ApplicationProvider.getApplicationContext())
        val answer = ReadingQueueItem(ReadingContentType.Answer, 701000001, "如何开始学写代码？", "Alice", "先写一个小工具。")
        AndroidReadingPlayerBridge.start(context, ReadingStartRequest(listOf(answer), ReadingPreferences()))
        // Robolectric records startService calls rather than running them; nextStartedService
        // takes that intent, and checkNotNull fails the test if start started no service.
        val start = checkNotNull(shadowOf(context as Application).nextStartedService)
        // create() runs onCreate, and onStartCommand is then called by hand with the same intent
        // so the service handles the start request.
        Robolectric.buildService(ContentReadingService::class.java, start).create().get().onStartCommand(start, 0, 0)
        // The last created TextToSpeech's init listener is called with SUCCESS, as the engine
        // would do on a device; the diagnostics are then expected to read Ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)

        // Each click is followed by settle so the next tag is looked up only after the screen has
        // changed.
        tagged(activity, "main_tab_Account").click()
        settle(activity)
        tagged(activity, "account_settings_developer").click()
        settle(activity)
        tagged(activity, "developer_signed_get").click()
        settle(activity)
        tagged(activity, "developer_signed_get_send").click()
        settle(activity)

        val response = tagged(activity, "developer_signed_get_response").config
            .getOrNull(SemanticsProperties.Text).orEmpty().joinToString()
        // Both JSON spacings are accepted, so the check holds whether or not the response is
        // pretty-printed.
        assertTrue(response, "\"url_token\": \"bob\"" in response || "\"url_token\":\"bob\"" in response)
        val texts = AppUnderTest.semanticsRoot(activity).descendants()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        assertTrue(texts.toString(), "朗读状态：Ready" in texts && "朗读引擎：系统默认引擎" in texts)
    }

    /**
     * Unlike SettingsUi.tagged, first throws NoSuchElementException without a dump of the tree.
     */
    private fun tagged(activity: Activity, tag: String): SemanticsNode =
        AppUnderTest.semanticsRoot(activity).descendants().first { it.testTag() == tag }

    private fun settle(activity: Activity) {
        repeat(10) {
            // Ten rounds of 100 ms give about a second of real time for responses, running the
            // main looper each round.
            Thread.sleep(100)
            AppUnderTest.idle(activity)
        }
    }
}
