/*
 * Loads the current queue item for spoken playback on a background dispatcher. The result is kept
 * only if the load's generation still matches the service's active one. It then stores a body-less
 * copy in the queue, builds the speech text with an optional transition, splits it into chunks and
 * speaks once audio focus is granted.
 */
package com.github.zenvonia.zhihu.reading

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CurrentItemLoader(
    private val generation: Long,
    private val service: ContentReadingService,
    private val includeTransition: Boolean
) {
    suspend fun run() {
        try {
            val (item, speechText) = withContext(Dispatchers.Default) {
                service.resolveCurrentItem()
            }
            // A newer load was started while resolving; drop this result.
            if (generation != service.playbackGeneration) return

            val queue = service.queue.toMutableList()
            // The queue is copied, edited and reassigned, so the property receives a new list
            // instead of being mutated in place.
            queue[service.currentIndex] = item.withoutBody()
            service.queue = queue
            // Blank text throws IllegalStateException, which the catch below treats like any other
            // load failure.
            val body = buildReadingSpeechText(speechText, service.preferences).ifBlank {
                error("没有可朗读的字段")
            }
            // Only items after the first get a transition.
            val transition = if (includeTransition && service.currentIndex > 0) {
                renderReadingTransition(
                    service.preferences.transitionText,
                    item,
                    service.currentIndex,
                    service.queue.size
                )
            } else {
                ""
            }
            val loadedSpeechText = listOf(transition, body)
                .filter(String::isNotBlank)
                .joinToString("\n")
            service.currentChunks = splitReadingSpeechIntoChunks(loadedSpeechText)
            service.currentLoadIncludesTransition = false
            if (service.requestAudioFocus()) {
                service.speakCurrentChunk()
            } else {
                service.playWhenReady = false
                service.playbackStatus = ReadingPlaybackStatus.Paused
                service.errorMessage = "无法获取音频焦点"
                service.releaseWakeLock()
                service.publishState()
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            // Only skip when this load is still the active one and playback is wanted.
            if (!service.isDestroyed && generation == service.playbackGeneration && service.playWhenReady) {
                service.skipFailedItem(error)
            }
        }
    }
}
