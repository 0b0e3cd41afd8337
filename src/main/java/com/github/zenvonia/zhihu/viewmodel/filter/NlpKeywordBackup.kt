package com.github.zenvonia.zhihu.viewmodel.filter

import kotlinx.serialization.Serializable

/**
 * Backup format for NLP word
 * NLP 词组屏蔽备份格式
 */
@Serializable
data class NlpKeywordBackup(
    val keyword: String
)
