package org.lorrevex.math.core

/** A half-open range [start, end) of UTF-16 offsets into a formula's TeX source. */
public data class SourceRange(val start: Int, val end: Int) {
    init {
        require(start in 0..end) { "range must satisfy 0 <= start <= end" }
    }

    public companion object {
        public val empty: SourceRange = SourceRange(0, 0)
    }
}

/** TeX's atom classes, which decide the spacing between neighbours. */
public enum class MathAtomClass {
    Ordinary,
    Operator,
    Binary,
    Relation,
    Opening,
    Closing,
    Punctuation,
    Inner,
}

/** TeX's font families. */
public enum class MathFamily {
    Roman,
    MathItalic,
    Symbols,
    LargeSymbols,
}

/** A TeX length: [value] in [unit] (pt, em, ex, mu, ...). */
public data class MathTeXDimension(val value: Float, val unit: String)

/** A color named in the source: ARGB. */
@JvmInline
public value class MathPaintColor(val argb: Int) {
    /** This color with its alpha multiplied by the alpha of [inheritedArgb]. */
    fun modulatedArgb(inheritedArgb: Int): Int {
        val alpha = ((argb ushr 24) * (inheritedArgb ushr 24) + 127) / 255
        return (alpha shl 24) or (argb and 0xFFFFFF)
    }
}

/** A piece of text inside a formula, e.g. in `\text{...}` or a tag. */
public data class MathTextSegment(val text: String, val range: SourceRange)

/** A delimiter: its character (or null for `.`) and source. */
public data class MathDelimiterSpec(val char: String?, val range: SourceRange)

/** An explicit space command such as `\,` or `\!`, [mu] long. */
public data class MathExplicitSpace(
    val command: String,
    val mu: Float,
    override val range: SourceRange,
) : MathNode
