package com.github.zenvonia.zhihu.data

import com.github.zenvonia.zhihu.platform.SettingsStore
import kotlinx.serialization.Serializable

/** The settings key holding the [QualityFilterSettings], as JSON. */
const val QUALITY_FILTER_SETTINGS_KEY = "qualityFilterSettings"

/**
 * 质量过滤设置 - 用于过滤低质量内容
 */
@Serializable
data class QualityFilterSettings(
    // 回答质量过滤
    val answerVoteupCount: Int = 10,      // 回答：赞同数阈值
    
    // 文章与视频质量过滤
    val articleVoteupCount: Int = 20,     // 文章：赞同数阈值
    val articleFollowersCount: Int = 50,  // 文章：关注者数阈值
    val videoVoteCount: Int = 20,         // 视频：赞同数阈值
    val videoFollowersCount: Int = 50,    // 视频：关注者数阈值
    
    // 问题质量过滤
    val questionAnswerCount: Int = 5,     // 问题：回答数阈值
    val questionFollowersCount: Int = 50, // 问题：关注数阈值
)

/** The mode stored under "qualityFilterMode"; OFF when none is stored. */
fun loadQualityFilterMode(settings: SettingsStore): QualityFilterMode =
    runCatching { QualityFilterMode.valueOf(settings.getString("qualityFilterMode", QualityFilterMode.OFF.name)) }
        .getOrDefault(QualityFilterMode.OFF)

/** The stored thresholds; the defaults when none are stored. */
fun loadQualityFilterSettings(settings: SettingsStore): QualityFilterSettings =
    runCatching { ZhihuJson.json.decodeFromString(QualityFilterSettings.serializer(), settings.getString(QUALITY_FILTER_SETTINGS_KEY, "{}")) }
        .getOrDefault(QualityFilterSettings())

fun saveQualityFilterSettings(settings: SettingsStore, quality: QualityFilterSettings) {
    settings.putString(QUALITY_FILTER_SETTINGS_KEY, ZhihuJson.json.encodeToString(QualityFilterSettings.serializer(), quality))
}
