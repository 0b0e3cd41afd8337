package com.github.zenvonia.zhihu.reading

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.github.zenvonia.zhihu.platform.androidSettingsStore
import com.github.zenvonia.zhihu.ui.PinViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.feed.QuestionFeedViewModel
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.koin.android.ext.android.inject

/**
 * Reads a queue of items aloud with the system's text-to-speech engine, one item after another,
 * taking commands by Intent (see [commandIntent]) and publishing its state to
 * [AndroidReadingPlayerBridge]. Items without text are fetched from the site when they come up.
 */
class ContentReadingService : Service() {
    private val environment: ZhihuApiEnvironment by inject()
    private val scope = MainScope()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var tts: TextToSpeech? = null
    private var ttsReady = false
    private var engineLabel: String? = null
    private var engineLabels: List<String> = emptyList()
    private var loadJob: Job? = null
    private var chunkIndex = 0
    private var sourceId: String? = null
    private var playbackSpeed = 1f
    private var wakeLock: PowerManager.WakeLock? = null
    private var focusRequest: AudioFocusRequest? = null

    /** Texts the start request carried, by item key; the queue itself keeps items without them. */
    private val bodies = HashMap<String, String>()

    internal var queue: List<ReadingQueueItem> = emptyList()
    internal var currentIndex = 0

    /** The way the user last moved through the queue (1 onwards, -1 back); a failed item is skipped that way. */
    private var step = 1
    internal var preferences = ReadingPreferences()
    internal var currentChunks: List<String> = emptyList()
    internal var currentLoadIncludesTransition = false

    /** Counts loads; a load or an utterance of an older generation is stale. */
    internal var playbackGeneration = 0L
    internal var playWhenReady = false
    internal var playbackStatus = ReadingPlaybackStatus.Idle
    internal var errorMessage: String? = null
    internal var isDestroyed = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        playbackStatus = ReadingPlaybackStatus.Initializing
        tts =
            TextToSpeech(this) { status -> mainHandler.post { onEngineReady(status == TextToSpeech.SUCCESS) } }.apply {
                setOnUtteranceProgressListener(
                    object : UtteranceProgressListener() {
                        override fun onStart(utteranceId: String?) = Unit

                        override fun onDone(utteranceId: String?) {
                            mainHandler.post { onChunkDone(utteranceId) }
                        }

                        @Deprecated("Deprecated in Java")
                        override fun onError(utteranceId: String?) {
                            mainHandler.post {
                                if (utteranceId == currentUtteranceId()) skipFailedItem(IllegalStateException("语音引擎朗读出错"))
                            }
                        }
                    },
                )
            }
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        when (intent?.action) {
            ACTION_START -> AndroidReadingPlayerBridge.takePendingRequest()?.let(::start)
            ACTION_STOP -> stopSession()
            ACTION_NEXT -> if (currentIndex < queue.lastIndex) moveTo(currentIndex + 1)
            ACTION_PREVIOUS -> if (currentIndex > 0) moveTo(currentIndex - 1)
            ACTION_PLAY_AT -> intent.getIntExtra(EXTRA_INDEX, -1).takeIf { it in queue.indices }?.let(::moveTo)
            ACTION_TOGGLE -> togglePlayPause()
            ACTION_SPEED -> setSpeed(intent.getFloatExtra(EXTRA_SPEED, playbackSpeed))
            ACTION_PREFERENCES -> preferences = loadReadingPreferences(androidSettingsStore())
        }
        if (queue.isEmpty()) stopSelf()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        isDestroyed = true
        scope.cancel()
        tts?.shutdown()
        tts = null
        abandonAudioFocus()
        releaseWakeLock()
        if (queue.isNotEmpty()) {
            queue = emptyList()
            playbackStatus = ReadingPlaybackStatus.Idle
            publishState()
        }
        super.onDestroy()
    }

    private fun start(request: ReadingStartRequest) {
        bodies.clear()
        request.queue.filter { it.text.isNotBlank() }.forEach { bodies[it.key] = it.text }
        queue = request.queue.map { it.withoutBody() }
        preferences = request.preferences
        sourceId = request.sourceId
        playbackSpeed = request.playbackSpeed
        errorMessage = null
        if (queue.isEmpty()) {
            stopSession()
            return
        }
        moveTo(request.startIndex.coerceIn(queue.indices))
    }

    private fun moveTo(index: Int) {
        step = if (index < currentIndex) -1 else 1
        currentIndex = index
        playWhenReady = true
        loadCurrent(includeTransition = false)
    }

    private fun loadCurrent(includeTransition: Boolean) {
        playbackGeneration++
        loadJob?.cancel()
        tts?.stop()
        currentChunks = emptyList()
        chunkIndex = 0
        currentLoadIncludesTransition = includeTransition
        playbackStatus = ReadingPlaybackStatus.Loading
        publishState()
        val loader = CurrentItemLoader(playbackGeneration, this, includeTransition)
        loadJob = scope.launch { loader.run() }
    }

    /** The current item with what is known of it, and its fields to read. */
    internal suspend fun resolveCurrentItem(): Pair<ReadingQueueItem, Map<ReadingTemplateField, String>> {
        val item = queue[currentIndex]
        bodies[item.key]?.let { text ->
            return item to mapOf(ReadingTemplateField.Title to item.title, ReadingTemplateField.Author to item.author, ReadingTemplateField.Body to text)
        }
        val (path, referer) =
            when (item.contentType) {
                ReadingContentType.Answer -> "answers/${item.id}?include=content" to "https://www.zhihu.com/"
                ReadingContentType.Article -> "articles/${item.id}?include=content" to "https://zhuanlan.zhihu.com/"
                // Read as the question and pin pages read them.
                ReadingContentType.Question -> {
                    val question = QuestionFeedViewModel(item.id)
                    check(question.loadQuestion(environment)) { "加载失败" }
                    return item.copy(title = question.title) to
                        mapOf(
                            ReadingTemplateField.Title to question.title,
                            ReadingTemplateField.Author to item.author,
                            ReadingTemplateField.Body to readingPlainText(question.detail),
                        )
                }
                ReadingContentType.Pin -> {
                    val pin = PinViewModel(item.id).apply { load(environment) }
                    val author = pin.pin?.author?.name ?: item.author
                    return item.copy(author = author) to
                        mapOf(ReadingTemplateField.Title to item.title, ReadingTemplateField.Author to author, ReadingTemplateField.Body to pin.text)
                }
            }
        val json = environment.fetchJson("https://www.zhihu.com/api/v4/$path", referer) ?: error("加载失败")
        val title = json.string("title") ?: (json["question"] as? JsonObject)?.string("title") ?: item.title
        val author = (json["author"] as? JsonObject)?.string("name") ?: item.author
        val resolved = item.copy(title = title, author = author)
        return resolved to
            mapOf(
                ReadingTemplateField.Title to title,
                ReadingTemplateField.Author to author,
                ReadingTemplateField.Body to readingPlainText(json.string("content").orEmpty()),
            )
    }

    private fun JsonObject.string(key: String): String? = this[key]?.jsonPrimitive?.contentOrNull?.takeIf(String::isNotBlank)

    private fun onEngineReady(success: Boolean) {
        if (isDestroyed) return
        if (!success) {
            playbackStatus = ReadingPlaybackStatus.Error
            errorMessage = "语音引擎初始化失败"
            publishState()
            return
        }
        ttsReady = true
        tts?.language = Locale.SIMPLIFIED_CHINESE
        tts?.let { engine ->
            engineLabels = engine.engines.map { it.label }
            engineLabel = engine.engines.firstOrNull { it.name == engine.defaultEngine }?.label ?: engine.defaultEngine ?: "系统默认引擎"
        }
        if (playbackStatus == ReadingPlaybackStatus.Initializing) {
            playbackStatus = ReadingPlaybackStatus.Idle
        }
        // A load that finished before the engine was ready speaks now.
        if (playWhenReady && currentChunks.isNotEmpty()) speakCurrentChunk()
    }

    private fun currentUtteranceId(): String = "$playbackGeneration:$chunkIndex"

    internal fun speakCurrentChunk() {
        val engine = tts
        if (engine == null || !ttsReady) {
            playbackStatus = ReadingPlaybackStatus.Initializing
            publishState()
            return
        }
        val chunk = currentChunks.getOrNull(chunkIndex) ?: return onItemFinished()
        acquireWakeLock()
        engine.setSpeechRate(playbackSpeed)
        engine.speak(chunk, TextToSpeech.QUEUE_FLUSH, null, currentUtteranceId())
        playbackStatus = ReadingPlaybackStatus.Playing
        errorMessage = null
        publishState()
    }

    private fun onChunkDone(utteranceId: String?) {
        if (isDestroyed || !playWhenReady || utteranceId != currentUtteranceId()) return
        chunkIndex++
        speakCurrentChunk()
    }

    private fun onItemFinished() {
        step = 1
        if (currentIndex < queue.lastIndex) {
            currentIndex++
            loadCurrent(includeTransition = true)
        } else {
            stopSession()
        }
    }

    /**
     * Reports a failed item and goes on with the next one the way the user moved; the first or
     * last one ends in Error.
     */
    internal fun skipFailedItem(error: Exception) {
        errorMessage = error.message ?: error.toString()
        if (currentIndex + step in queue.indices) {
            currentIndex += step
            loadCurrent(includeTransition = true)
        } else {
            playWhenReady = false
            playbackStatus = ReadingPlaybackStatus.Error
            releaseWakeLock()
            publishState()
        }
    }

    private fun togglePlayPause() {
        if (queue.isEmpty()) return
        if (playWhenReady) {
            playWhenReady = false
            playbackGeneration++
            tts?.stop()
            loadJob?.cancel()
            playbackStatus = ReadingPlaybackStatus.Paused
            releaseWakeLock()
            publishState()
        } else {
            playWhenReady = true
            // Resumes at the start of the piece that was playing.
            if (currentChunks.isEmpty()) loadCurrent(currentLoadIncludesTransition) else resumeChunk()
        }
    }

    private fun resumeChunk() {
        playbackGeneration++
        if (requestAudioFocus()) speakCurrentChunk()
    }

    private fun setSpeed(speed: Float) {
        playbackSpeed = speed.coerceIn(0.5f, 3f)
        androidSettingsStore().putFloat(READING_PLAYBACK_SPEED_KEY, playbackSpeed)
        if (playbackStatus == ReadingPlaybackStatus.Playing) {
            tts?.stop()
            resumeChunk()
        } else {
            publishState()
        }
    }

    private fun stopSession() {
        playWhenReady = false
        playbackGeneration++
        loadJob?.cancel()
        tts?.stop()
        queue = emptyList()
        bodies.clear()
        currentChunks = emptyList()
        currentIndex = 0
        playbackStatus = ReadingPlaybackStatus.Idle
        abandonAudioFocus()
        releaseWakeLock()
        publishState()
        stopSelf()
    }

    internal fun publishState() {
        AndroidReadingPlayerBridge.publish(
            ReadingPlayerState(
                status = playbackStatus,
                queue = queue,
                currentIndex = if (queue.isEmpty()) -1 else currentIndex,
                sourceId = sourceId,
                playbackSpeed = playbackSpeed,
                errorMessage = errorMessage,
                engineLabel = engineLabel,
                engineLabels = engineLabels,
            ),
        )
    }

    /** Asks for the audio output; losing it for good or for a while pauses the reading. */
    internal fun requestAudioFocus(): Boolean {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val listener =
            AudioManager.OnAudioFocusChangeListener { change ->
                if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    mainHandler.post { if (playWhenReady) togglePlayPause() }
                }
            }
        val result =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val request =
                    AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build(),
                        ).setOnAudioFocusChangeListener(listener, mainHandler)
                        .build()
                focusRequest = request
                audioManager.requestAudioFocus(request)
            } else {
                @Suppress("DEPRECATION")
                audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    private fun abandonAudioFocus() {
        val request = focusRequest ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocusRequest(request)
        }
        focusRequest = null
    }

    private fun acquireWakeLock() {
        val lock =
            wakeLock ?: (getSystemService(Context.POWER_SERVICE) as PowerManager)
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zhihu:reading")
                .also { it.setReferenceCounted(false) }
        wakeLock = lock
        // Renewed with each piece, so a stalled engine does not keep the device awake for long.
        lock.acquire(10 * 60 * 1000L)
    }

    internal fun releaseWakeLock() {
        wakeLock?.takeIf { it.isHeld }?.release()
    }

    companion object {
        const val ACTION_START = "com.github.zenvonia.zhihu.reading.START"
        const val ACTION_STOP = "com.github.zenvonia.zhihu.reading.STOP"
        const val ACTION_NEXT = "com.github.zenvonia.zhihu.reading.NEXT"
        const val ACTION_PREVIOUS = "com.github.zenvonia.zhihu.reading.PREVIOUS"
        const val ACTION_TOGGLE = "com.github.zenvonia.zhihu.reading.TOGGLE"
        const val ACTION_PLAY_AT = "com.github.zenvonia.zhihu.reading.PLAY_AT"
        const val ACTION_SPEED = "com.github.zenvonia.zhihu.reading.SPEED"

        /** Reads the stored [ReadingPreferences] again; the next item is read with them. */
        const val ACTION_PREFERENCES = "com.github.zenvonia.zhihu.reading.PREFERENCES"
        const val EXTRA_INDEX = "index"
        const val EXTRA_SPEED = "speed"

        fun commandIntent(
            context: Context,
            action: String,
        ): Intent = Intent(context, ContentReadingService::class.java).setAction(action)
    }
}
