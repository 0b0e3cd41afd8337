package org.lorrevex.compose

/** A list marker format. [format] returns the marker text for item number `n`. */
public sealed interface ListMarker {
    public fun format(n: Int): String

    /** A plain bullet (`•` by default). */
    public data class Bullet(val glyph: String = "•") : ListMarker {
        /**
         * Ignores n, so every item gets the same glyph.
         */
        override fun format(n: Int): String = glyph
    }

    public data object Decimal : ListMarker {
        override fun format(n: Int): String = "$n."
    }

    /** Circled numerals ①②…⑳ (1..20), falling back to "n." beyond that. */
    public data object Circled : ListMarker {
        /**
         * Adds n - 1 to the char code of '①', so n = 3 gives ③. Values outside 1..20, including
         * zero and negatives, use the decimal form.
         */
        override fun format(n: Int): String =
            if (n in 1..20) ('①' + (n - 1)).toString() else "$n."
    }

    /** CJK enumeration: 一、二、三、… (suffix defaults to 、). */
    public data class CjkNumber(val suffix: String = "、") : ListMarker {
        override fun format(n: Int): String = cjkNumeral(n) + suffix
    }

    /** Arbitrary suffix form, e.g. "1)", "1、". */
    public data class DecimalSuffix(val suffix: String) : ListMarker {
        override fun format(n: Int): String = "$n$suffix"
    }
}
