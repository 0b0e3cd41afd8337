/*
 * Cuts the body out of the parent code, runs the supplied tokenizer on it with the language label,
 * and appends the returned spans moved into the parent's offsets.
 */
package com.belbenor.syntaxmp.spans

internal fun MutableList<SyntaxTokenSpan>.appendEmbeddedSpans(
    parentCode: String,
    bodyStart: Int,
    bodyEnd: Int,
    languageLabel: String,
    tokenizeEmbedded: (String, String) -> List<SyntaxTokenSpan>,
) {
    if (bodyEnd <= bodyStart) return
    val start = bodyStart.coerceIn(0, parentCode.length)
    // The end is clamped no lower than start, so a body past the text becomes empty and returns
    // early: for text length 10, body 12..15 becomes 10..10.
    val end = bodyEnd.coerceIn(start, parentCode.length)
    if (end <= start) return
    val embeddedCode = parentCode.substring(start, end)
    val embeddedLength = end - start
    val nested = tokenizeEmbedded(embeddedCode, languageLabel)
    for (span in nested) {
        // Clamp nested spans to the embedded body, then shift them into parent coordinates.
        val nestedStart = span.start.coerceIn(0, embeddedLength)
        val nestedEnd = span.endExclusive.coerceIn(nestedStart, embeddedLength)
        // Spans clamped to zero length are dropped: over a body of length 5, a nested span 5..8
        // becomes 5..5 and is skipped.
        if (nestedEnd > nestedStart) {
            add(
                SyntaxTokenSpan(
                    start = start + nestedStart,
                    endExclusive = start + nestedEnd,
                    role = span.role,
                    languageId = span.languageId,
                ),
            )
        }
    }
}
