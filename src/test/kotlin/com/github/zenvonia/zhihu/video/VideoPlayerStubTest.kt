package com.github.zenvonia.zhihu.video

import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A video of stubs/site_stub.py opens in the player: double tap plays, double tap again pauses; once
 * locked, double tap does nothing. (Robolectric has no decoder, so nothing is actually rendered.) The
 * taps land beside the centre, where the controls' play button sits.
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
                assertEquals("${site.url}/video-files/1501000001.wav", info.playUrl)

                val player = ExoPlayer.Builder(ApplicationProvider.getApplicationContext()).build()
                player.setMediaItem(MediaItem.fromUri(checkNotNull(info.playUrl)))
                compose.setContent { InAppVideoPlayer(player, info.title, {}, {}, {}) }
                val surface = compose.onNodeWithTag("video_player")

                surface.performTouchInput { doubleClick(percentOffset(0.2f, 0.4f)) }
                compose.waitForIdle()
                assertTrue(player.playWhenReady)
                // Without a decoder the player may already have ended or failed; then a double tap
                // plays again, else it pauses.
                val pausing = !Util.shouldShowPlayButton(player)
                surface.performTouchInput { doubleClick(percentOffset(0.2f, 0.4f)) }
                compose.waitForIdle()
                assertEquals(!pausing, player.playWhenReady)
                player.pause()

                compose.onNodeWithTag("video_lock").performClick()
                surface.performTouchInput { doubleClick(percentOffset(0.2f, 0.4f)) }
                compose.waitForIdle()
                assertFalse(player.playWhenReady)
                player.release()
                store.close()
            }
        } finally {
            accountFile.delete()
        }
    }
}
