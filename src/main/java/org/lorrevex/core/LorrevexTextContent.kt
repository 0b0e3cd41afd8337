/*
 * Holds a string with its styled spans, source boundary offsets, line-break spans and
 * auto-space-suppressed ranges, all empty by default.
 */
package org.lorrevex.core

data class LorrevexTextContent(
    val text: String,
    val spans: List<TextSpan> = emptyList(),
    val sourceBoundaries: Set<Int> = emptySet(),
    val lineBreakSpans: List<LineBreakSpan> = emptyList(),
    val autoSpaceSuppressedRanges: List<TextRange> = emptyList(),
)
