/*
 * Lets any suspend function returning weighted keywords serve as the extraction strategy.
 */
package com.github.zenvonia.zhihu.nlp

fun interface KeywordWeightExtractor {
    suspend fun extractKeywordsWithWeight(text: String, topN: Int): List<KeywordWithWeight>
}
