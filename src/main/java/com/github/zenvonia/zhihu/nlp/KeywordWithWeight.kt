package com.github.zenvonia.zhihu.nlp

/**
 * 带权重的关键词数据类
 */
data class KeywordWithWeight(
    val keyword: String,
    val weight: Double,
)
