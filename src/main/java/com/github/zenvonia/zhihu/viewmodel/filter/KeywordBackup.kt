package com.github.zenvonia.zhihu.viewmodel.filter

import kotlinx.serialization.Serializable

/**
 * Backup format for group word
 * 词组屏蔽备份格式
 */
@Serializable
data class KeywordBackup(
    val keyword: String,
    val caseSensitive: Boolean = false,
    val isRegex: Boolean = false,
)
