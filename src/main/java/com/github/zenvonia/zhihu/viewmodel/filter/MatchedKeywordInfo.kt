package com.github.zenvonia.zhihu.viewmodel.filter

import kotlinx.serialization.Serializable

/**
 * Serializable record pairing a matched keyword with its similarity score.
 */
@Serializable
data class MatchedKeywordInfo(
    val keyword: String,
    val similarity: Double,
)
