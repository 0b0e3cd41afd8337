package org.lorrevex.math.layout

/** What an author-specified formula color paints. */
enum class MathAuthorColorRole {
    /** Glyphs in the author's color on the host background. */
    Foreground,

    /** An author-colored background behind the formula. */
    Background,

    /** Glyphs in the inherited color drawn on an author-colored background. */
    InheritedOnAuthorBackground,
}

/** Adapts author-specified ARGB colors to the host theme. */
interface MathAuthorColorAdapter {
    fun adapt(authorArgb: Int, role: MathAuthorColorRole, backdropArgb: Int): Int
}
