package com.github.zenvonia.zhihu.nlp

import com.github.zenvonia.zhihu.viewmodel.filter.KeywordSemanticMatcher

/**
 * An NLP phrase is keywords separated by spaces, all of which must occur in the text. A keyword's
 * score is 1 when the text contains it, else the best [SentenceEmbeddingManager] similarity to a
 * stretch of the text about as long; the phrase scores its weakest keyword. Phrases scoring at
 * least the threshold are returned.
 */
class PhraseSimilarityMatcher : KeywordSemanticMatcher {
    override suspend fun checkBlockedPhrases(
        text: String,
        blockedPhrases: List<String>,
        threshold: Double,
    ): List<Pair<String, Double>> =
        blockedPhrases.mapNotNull { phrase ->
            val keywords = phrase.split(' ', '\u3000').filter { it.isNotBlank() }
            if (keywords.isEmpty()) return@mapNotNull null
            val score = keywords.minOf { keywordScore(it, text) }
            if (score >= threshold) phrase to score else null
        }

    private fun keywordScore(keyword: String, text: String): Double {
        if (text.contains(keyword, ignoreCase = true)) return 1.0
        val target = SentenceEmbeddingManager.embed(keyword)
        val length = keyword.length
        var best = 0.0
        for (size in maxOf(1, length - 1)..length + 2) {
            for (start in 0..text.length - size) {
                best = maxOf(best, SentenceEmbeddingManager.cosine(target, SentenceEmbeddingManager.embed(text.substring(start, start + size))))
            }
        }
        return best
    }
}
