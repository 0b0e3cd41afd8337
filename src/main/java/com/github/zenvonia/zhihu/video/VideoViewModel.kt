package com.github.zenvonia.zhihu.video

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import kotlinx.serialization.Serializable

const val VIDEO_INFO_URL = "https://lens.zhihu.com/api/v4/videos/"

/** One quality of a video. */
@Serializable
data class VideoPlayItem(
    val playUrl: String = "",
    val width: Int = 0,
    val height: Int = 0,
)

/**
 * A video's info; playlist maps a quality ("FHD", "HD", "SD", "LD") to its stream. The keys come
 * through snake→camel conversion ("SD" as "sD"), so they are matched ignoring case.
 */
@Serializable
data class VideoInfo(
    val title: String = "",
    val coverUrl: String = "",
    val playlist: Map<String, VideoPlayItem> = emptyMap(),
) {
    /** The stream of the best quality offered, or null when there is none. */
    val playUrl: String?
        get() = listOf("FHD", "HD", "SD", "LD").firstNotNullOfOrNull { quality ->
            playlist.entries.firstOrNull { it.key.equals(quality, ignoreCase = true) }?.value?.playUrl?.takeIf { it.isNotEmpty() }
        } ?: playlist.values.firstOrNull { it.playUrl.isNotEmpty() }?.playUrl
}

/**
 * The video [videoId]'s info, loaded once for the player.
 */
class VideoViewModel(private val videoId: Long) : ViewModel() {
    var info by mutableStateOf<VideoInfo?>(null)
        private set
    var errorMessage by mutableStateOf<String?>(null)
        private set

    suspend fun load(environment: ZhihuApiEnvironment) {
        val json = environment.fetchJson("$VIDEO_INFO_URL$videoId", "https://www.zhihu.com/zvideo/$videoId")
        if (json == null) {
            errorMessage = "视频加载失败"
            return
        }
        val loaded = ZhihuJson.decodeJson(VideoInfo.serializer(), json)
        if (loaded.playUrl == null) errorMessage = "视频没有可播放的地址" else info = loaded
    }
}
