/*
 * Declares a suspending check of text against blocked phrases, returning phrase-score pairs.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

interface KeywordSemanticMatcher {
    suspend fun checkBlockedPhrases(
        text: String,
        blockedPhrases: List<String>,
        threshold: Double
    ): List<Pair<String, Double>>
}
