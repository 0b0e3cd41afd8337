/*
 * Records which font key a text range got, its role, and why.
 */
package org.lorrevex.core

data class FontDecisionInfo(
    val range: TextRange,
    val sourceText: String,
    val displayText: String,
    val role: String,
    val fontKey: String,
    val reason: String,
    val substitutionReason: String,
)
