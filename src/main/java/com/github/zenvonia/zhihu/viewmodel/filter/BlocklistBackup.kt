package com.github.zenvonia.zhihu.viewmodel.filter

import kotlin.time.Clock
import kotlinx.serialization.Serializable

/**
 * 备份数据结构
 */
@Serializable
data class BlocklistBackup(
    val version: Int = 3,
    val exportTime: Long = Clock.System.now().toEpochMilliseconds(),
    val keywords: List<KeywordBackup> = emptyList(),
    val nlpKeywords: List<NlpKeywordBackup> = emptyList(),
    val users: List<UserBackup> = emptyList(),
    val questionAuthors: List<UserBackup> = emptyList(),
    val topics: List<TopicBackup> = emptyList(),
)
