/*
 * Extracts up to topN weighted keywords from text. Candidate words are counted into relevance
 * scores, and each distinct candidate is embedded through SentenceEmbeddingManager. Words are then
 * picked greedily, each pick penalized by its cosine similarity to the words already picked.
 */
package com.github.zenvonia.zhihu.nlp

/**
 * Keyword extraction: candidate words are ASCII words and Chinese character bigrams, scored by how
 * often they occur; stop words are left out, and the picks are made by maximal marginal relevance
 * so that near-duplicates (e.g. overlapping bigrams) give way to other words.
 */
object NLPService {
    /**
     * Weight of relevance against redundancy: 0.7 of the score is relevance, and 0.3 times the
     * similarity is subtracted.
     */
    private const val LAMBDA = 0.7

    private val stopChars = "的了是在我有和就不人都一个上也很到说要去你会着没看好这那吗呢吧啊么与及或其而被把让给对从为以之".toSet()

    private val stopWords = setOf(
        "the", "a", "an", "and", "or", "of", "to", "in", "on", "is", "are", "was", "for", "with", "it", "this", "that",
    )

    suspend fun extractKeywordsWithWeight(text: String, topN: Int): List<KeywordWithWeight> {
        val counts = candidates(text).groupingBy { it }.eachCount()
        if (counts.isEmpty() || topN <= 0) return emptyList()
        val maxCount = counts.values.max().toDouble()
        // Relevance is count divided by the top count, halved for single characters. With a top
        // count of 4, a two-letter word seen twice scores 0.5.
        val relevance = counts.mapValues { (word, count) -> count / maxCount * (if (word.length > 1) 1.0 else 0.5) }
        val embeddings = relevance.keys.associateWith { SentenceEmbeddingManager.embed(it) }
        val selected = mutableListOf<KeywordWithWeight>()
        val left = relevance.keys.toMutableSet()
        // Each round rescores every remaining word against the current selection, because
        // redundancy grows as picks are added.
        while (selected.size < topN && left.isNotEmpty()) {
            val best = left.maxBy { word -> mmrScore(word, relevance, embeddings, selected) }
            // The weight is the word's score when it was picked, clamped at zero. Zero-weight
            // picks are removed on return.
            selected += KeywordWithWeight(best, mmrScore(best, relevance, embeddings, selected).coerceAtLeast(0.0))
            left -= best
        }
        return selected.filter { it.weight > 0.0 }
    }

    private fun mmrScore(
        word: String,
        relevance: Map<String, Double>,
        embeddings: Map<String, FloatArray>,
        selected: List<KeywordWithWeight>,
    ): Double {
        // Redundancy is the highest cosine similarity to any word already picked, and 0.0 for the
        // first pick.
        val redundancy = selected.maxOfOrNull { SentenceEmbeddingManager.cosine(embeddings.getValue(word), embeddings.getValue(it.keyword)) } ?: 0.0
        return LAMBDA * relevance.getValue(word) - (1 - LAMBDA) * redundancy
    }

    private fun candidates(text: String): List<String> {
        val units = textUnits(text)
        val words = mutableListOf<String>()
        units.forEachIndexed { i, unit ->
            if (unit.length > 1 || unit[0].code < 128) {
                if (unit.length > 1 && unit !in stopWords && !unit.all { it.isDigit() }) words += unit
            } else {
                val next = units.getOrNull(i + 1)
                // A bigram is formed only when the next unit is also a single non-ASCII character
                // and neither character is a stop character. Consecutive characters therefore
                // yield overlapping pairs.
                if (next != null && next.length == 1 && next[0].code >= 128 && unit[0] !in stopChars && next[0] !in stopChars) {
                    words += unit + next
                }
            }
        }
        return words
    }
}
