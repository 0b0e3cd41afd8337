package com.github.zenvonia.zhihu.nlp

/**
 * 关键词选择过程调试信息
 */
data class KeywordSelectionDebug(
    val iteration: Int,
    val candidate: String,
    val relevance: Double,
    val redundancy: Double,
    val score: Double,
)
