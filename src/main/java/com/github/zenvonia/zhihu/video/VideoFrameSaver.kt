/*
 * Grabs the frame at a playback position from the stream and saves it to the gallery as a JPEG. It
 * then tells the user whether this worked, or gives the error message.
 */
package com.github.zenvonia.zhihu.video

import android.content.Context
import android.media.MediaMetadataRetriever
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.util.saveBitmapToGallery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveVideoFrame(
    userMessages: UserMessageSink,
    playUrl: String,
    position: Long,
    context: Context,
) {
    withContext(Dispatchers.IO) {
        runCatching {
            val retriever = MediaMetadataRetriever()
            // The retriever is released even if reading throws, and the frame returned is the
            // nearest sync frame, not the exact position.
            val frame = try {
                retriever.setDataSource(playUrl, emptyMap())
                // Position is in milliseconds, getFrameAtTime expects microseconds
                retriever.getFrameAtTime(
                    position * 1000L,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                )
            } finally {
                retriever.release()
            }
            // A null frame becomes an exception here, which runCatching reports as a failure.
            saveBitmapToGallery(
                context.applicationContext,
                "zhihu_${System.currentTimeMillis()}.jpg",
                checkNotNull(frame),
            )
        }
    }.onSuccess {
        userMessages.showShortMessage("截图已保存")
    }.onFailure {
        userMessages.showShortMessage("截图失败: ${it.message}")
    }
}
