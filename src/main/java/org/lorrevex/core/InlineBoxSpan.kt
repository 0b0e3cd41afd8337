/*
 * Marks an inline box over a text range; start and end default to zero, spacing to Narrow.
 */
package org.lorrevex.core

data class InlineBoxSpan(
    val range: TextRange,
    val inlineStart: Float = 0f,
    val inlineEnd: Float = 0f,
    val outerSpacing: InlineBoxOuterSpacing = InlineBoxOuterSpacing.Narrow,
)
