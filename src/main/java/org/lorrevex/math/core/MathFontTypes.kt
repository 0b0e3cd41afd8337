package org.lorrevex.math.core

/** The weight of a math face. */
public enum class MathFontWeight {
    Regular,
    Bold,
}

/** The design class of a math font family. */
public enum class MathFontClass {
    Serif,
    SansSerif,
}

/** TeX's inter-atom glue widths: none, thin (3mu), medium (4mu) and thick (5mu). */
public enum class MathGlueKind {
    None,
    Thin,
    Medium,
    Thick,
}

/** How continuation lines of a broken display formula are aligned. */
public enum class MathContinuationAlignment {
    Start,
    AfterRelation,
    FixedIndent,
}

/** Where a run of host text in a formula came from. */
public enum class MathTextOrigin {
    /** `\text{...}` and similar. */
    TextCommand,

    /** An operator name such as `\sin`. */
    OperatorName,

    /** A symbol drawn with host text because the math font lacks it. */
    SymbolFallback,
}

/** What a stretchy construction paints. */
public enum class MathConstructionPaintKind {
    Glyphs,
    Rules,
}

/** The shape of a stretchy construction. */
public enum class MathConstructionShapeKind {
    VerticalDelimiter,
    HorizontalBrace,
    Radical,
}

/** A parsed formula: its [source], the tree under [root] and any [diagnostics]. */
public data class MathParseResult(
    val source: String,
    val root: MathList,
    val diagnostics: List<MathDiagnostic> = emptyList(),
)
