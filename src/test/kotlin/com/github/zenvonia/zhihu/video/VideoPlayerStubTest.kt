/*
 * Both tests load video 1501000001 through VideoViewModel from SiteStub and give its playUrl to a
 * real ExoPlayer. The first renders InAppVideoPlayer in a compose rule and drives it with double
 * taps on the video_player node, checking playWhenReady after each. It then locks the player with
 * video_lock and taps again. The second test plays the file to its end by polling playback state
 * while advancing the main looper. It then saves the file with downloadVideo and compares the
 * MediaStore entry's bytes with those the site serves.
 */
package com.github.zenvonia.zhihu.video

import android.content.ContentUris
import android.content.Context
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.platform.UserMessageSink
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A video of stubs/site_stub.py opens in the player: double tap plays, double tap again pauses; once
 * locked, double tap does nothing. (Robolectric has no decoder, so nothing is actually rendered.) The
 * taps land beside the centre, where the controls' play button sits. The stand-in's MP4 plays to its
 * end, and 下载 puts it into the Video collection.
 */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerStubTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun playerGestures() {
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            SiteStub().use { site ->
                val store = runBlocking { site.signIn("bob", accountFile) }
                val video = VideoViewModel(1501000001)
                runBlocking { video.load(ZhihuAccountApiEnvironment(store)) }
                val info = checkNotNull(video.info)
                assertEquals("胶片机试拍", info.title)
                // The play URL is built on the running site's address, so the player and
                // downloader fetch from SiteStub.
                assertEquals("${site.url}/video-files/1501000001.mp4", info.playUrl)

                val player = ExoPlayer.Builder(ApplicationProvider.getApplicationContext()).build()
                player.setMediaItem(MediaItem.fromUri(checkNotNull(info.playUrl)))
                compose.setContent { InAppVideoPlayer(player, info.title, {}, {}, {}) }
                val surface = compose.onNodeWithTag("video_player")

                // percentOffset(0.2f, 0.4f) is 20% across and 40% down the node; the same point is
                // used for every tap.
                surface.performTouchInput { doubleClick(percentOffset(0.2f, 0.4f)) }
                compose.waitForIdle()
                assertTrue(player.playWhenReady)
                // Without a decoder the player may already have ended or failed; then a double tap
                // plays again, else it pauses.
                val pausing = !Util.shouldShowPlayButton(player)
                surface.performTouchInput { doubleClick(percentOffset(0.2f, 0.4f)) }
                compose.waitForIdle()
                assertEquals(!pausing, player.playWhenReady)
                // Pausing here makes playWhenReady false whatever the second tap did, so the
                // locked check starts from a known state.
                player.pause()

                compose.onNodeWithTag("video_lock").performClick()
                surface.performTouchInput { doubleClick(percentOffset(0.2f, 0.4f)) }
                compose.waitForIdle()
                // Had the locked tap reached the controls, it would have set playWhenReady back to
                // true.
                assertFalse(player.playWhenReady)
                player.release()
                store.close()
            }
        } finally {
            accountFile.delete()
        }
    }

    @Test
    fun playsToItsEndAndDownloadsIntoTheVideoCollection() = SiteStub().use { site ->
        val store = runBlocking { site.signIn("bob", File.createTempFile("bob", ".json").apply { delete(); deleteOnExit() }) }
        val video = VideoViewModel(1501000001).apply { runBlocking { load(ZhihuAccountApiEnvironment(store)) } }
        val playUrl = checkNotNull(video.info?.playUrl)
        val context = ApplicationProvider.getApplicationContext<Context>()
        val player = ExoPlayer.Builder(context).build()
        player.setMediaItem(MediaItem.fromUri(playUrl))
        player.prepare()
        player.play()
        // The player loads and plays on threads of its own, in real time.
        val states = mutableSetOf(player.playbackState)
        // At most 300 rounds of a 10 ms sleep plus 50 ms of looper time; once ENDED is seen, the
        // remaining rounds do nothing.
        repeat(300) {
            if (Player.STATE_ENDED !in states) {
                Thread.sleep(10)
                // idleFor advances the paused main looper's clock so player events posted to it
                // are delivered.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                states += player.playbackState
            }
        }
        assertTrue(states.toString(), Player.STATE_READY in states && Player.STATE_ENDED in states)
        player.release()

        val messages = mutableListOf<String>()
        val sink = object : UserMessageSink {
            override fun showShortMessage(message: String) { messages += message }
            override fun showLongMessage(message: String) { messages += message }
        }
        // The download goes through the same signed-in HTTP client, and exactly one message must
        // report where it was saved.
        runBlocking { downloadVideo(sink, store.client.httpClient(), playUrl, "zhihu_1501000001.mp4", context) }
        assertEquals(listOf("视频已保存到 Movies/Zhihu"), messages)
        val saved = checkNotNull(context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media._ID), null, null, null)).use {
            // moveToLast takes the last row the query returns, which is expected to be the file
            // just saved.
            it.moveToLast()
            ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, it.getLong(0))
        }
        // The bytes are fetched again from playUrl, so the saved file is compared with exactly
        // what the site serves.
        val served = runBlocking { store.client.httpClient().get(playUrl).readRawBytes() }
        assertArrayEquals(served, checkNotNull(context.contentResolver.openInputStream(saved)).use { it.readBytes() })
        store.close()
    }
}
