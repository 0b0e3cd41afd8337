/*
 * Defines how a styled line segment is stroked: solid, dashed or dotted, with every dashed and
 * dotted length checked when the pattern is built.
 */
package org.lorrevex.core

/**
 * Representation-independent stroke pattern for one styled line segment.
 */
sealed interface RichTextLinePattern {

    data object Solid : RichTextLinePattern

    data class Dashed(
        val strokeWidth: Float,
        val dashLength: Float,
        val gapLength: Float,
    ) : RichTextLinePattern {
        /**
         * Each size must be finite and positive, so NaN, infinite, zero or negative values throw
         * IllegalArgumentException.
         */
        init {
            require(strokeWidth.isFinite() && strokeWidth > 0f)
            require(dashLength.isFinite() && dashLength > 0f)
            require(gapLength.isFinite() && gapLength > 0f)
        }
    }

    data class Dotted(
        val dotDiameter: Float,
        val gapLength: Float,
    ) : RichTextLinePattern {
        /**
         * The same check as Dashed, so Dotted(2f, 0f) throws because its gap is zero.
         */
        init {
            require(dotDiameter.isFinite() && dotDiameter > 0f)
            require(gapLength.isFinite() && gapLength > 0f)
        }
    }
}
