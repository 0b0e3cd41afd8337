/*
 * Wraps KeywordAnalyzerCore's feed keyword extraction and supplies NLPService's weighted
 * extractor, so callers give only the text and topN.
 */
package com.github.zenvonia.zhihu.nlp

/**
 * 共用的关键词分析服务
 */
object KeywordAnalyzer {
    /**
     * 从 Feed 内容中提取关键词和权重
     */
    suspend fun extractFromFeedWithWeight(
        title: String,
        excerpt: String? = null,
        content: String? = null,
        topN: Int = 10
    ): List<KeywordWithWeight> {
        // Optional texts and topN pass through unchanged; only the extractor is fixed here.
        return KeywordAnalyzerCore.extractFromFeedWithWeight(
            title = title,
            excerpt = excerpt,
            content = content,
            topN = topN,
            extractor = KeywordWeightExtractor(NLPService::extractKeywordsWithWeight)
        )
    }
}
