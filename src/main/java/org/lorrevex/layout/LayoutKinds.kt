package org.lorrevex.layout

/** How much a justification opportunity may stretch, from none to a thick (ideographic) gap. */
enum class GlueKind {
    None,
    Thin,
    Medium,
    Thick,
}

/** The kind of a quotation mark pair. */
enum class QuoteType {
    /** Corner brackets 「」 and 『』. */
    Corner,

    /** Curly quotes “” and ‘’. */
    Curly,

    /** Straight quotes " and '. */
    Straight,
}
