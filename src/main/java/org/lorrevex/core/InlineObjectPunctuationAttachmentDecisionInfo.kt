/*
 * Holds the text ranges, punctuation text and collapsed advance recorded for one punctuation
 * attachment decision.
 */
package org.lorrevex.core

/**
 * The reason defaults to the separator-space collapse label when omitted.
 */
public data class InlineObjectPunctuationAttachmentDecisionInfo(
    val objectRange: TextRange,
    val separatorRange: TextRange,
    val punctuationRange: TextRange,
    val punctuationText: String,
    val protectedRange: TextRange,
    val collapsedAdvance: Float,
    val reason: String = "InlineObjectPunctuationSeparatorSpaceCollapse",
)
