/*
 * Bundles CLReq line-adjustment choices into one immutable value; defaults force half-width
 * line-end punctuation and push-in-first adjustment.
 */
package org.lorrevex.clreq

data class AdjustmentStylePolicy(
    val lineEndPunctuation: LineEndPunctuationStyle = LineEndPunctuationStyle.ForceHalfWidth,
    val allowInlineStopCompression: Boolean = true,
    val allowSinoWesternGapAdjustment: Boolean = true,
    val lineAdjustment: LineAdjustmentStrategy = LineAdjustmentStrategy.PushInFirst,
)
