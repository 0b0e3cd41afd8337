package org.lorrevex.core

/** A half-open range [start, end) of UTF-16 offsets into a paragraph's text. */
data class TextRange(val start: Int, val end: Int) {
    init {
        require(start in 0..end) { "range must satisfy 0 <= start <= end" }
    }

    val length: Int get() = end - start
}

/** An axis-aligned rectangle in layout pixels. */
data class Rect(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    val width: Float get() = right - left
    val height: Float get() = bottom - top
}

/** A size in layout pixels. */
data class Size(val width: Float, val height: Float)

/** Names a layout profile (a set of typesetting rules). */
@JvmInline
value class LayoutProfileId(val value: String)

/** Which font faces a background's height follows. */
enum class RichTextBackgroundMetricPolicy {
    /** The faces of the marked text. */
    MarkedFaces,

    /** The paragraph's line box. */
    LineBox,
}

/** How a rich-text background is painted. */
enum class RichTextBackgroundDrawStyle {
    Fill,
    Stroke,
}

/** Unicode's number characters: general categories Nd, Nl and No. */
internal object UnicodeNumberData {
    fun contains(codePoint: Int): Boolean = when (Character.getType(codePoint)) {
        Character.DECIMAL_DIGIT_NUMBER.toInt(),
        Character.LETTER_NUMBER.toInt(),
        Character.OTHER_NUMBER.toInt() -> true
        else -> false
    }
}
