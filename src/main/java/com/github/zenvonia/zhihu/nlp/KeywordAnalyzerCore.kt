package com.github.zenvonia.zhihu.nlp

/**
 * Keyword extraction over a feed item's parts; the title is counted twice, as it says most about
 * the item.
 */
object KeywordAnalyzerCore {
    suspend fun extractFromFeedWithWeight(
        title: String,
        excerpt: String?,
        content: String?,
        topN: Int,
        extractor: KeywordWeightExtractor,
    ): List<KeywordWithWeight> {
        val text = listOfNotNull(title, title, excerpt, content).filter { it.isNotBlank() }.joinToString("\n")
        return extractor.extractKeywordsWithWeight(text, topN)
    }
}
