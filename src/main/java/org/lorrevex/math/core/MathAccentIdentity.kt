/*
 * Catalog of accent kinds, each with a debug name, a scalar, a wide flag and a placement that
 * defaults to Top.
 */
package org.lorrevex.math.core

enum class MathAccentIdentity(
    val debugName: String,
    val scalar: Int,
    val wide: Boolean,
    val placement: MathAccentPlacement = MathAccentPlacement.Top,
) {
    Acute("acute", 0x0301, wide = false),
    Grave("grave", 0x0300, wide = false),
    Breve("breve", 0x0306, wide = false),
    Check("check", 0x030C, wide = false),
    Ring("ring", 0x030A, wide = false),
    Hat("hat", 0x0302, wide = false),
    Bar("bar", 0x0304, wide = false),
    Tilde("tilde", 0x0303, wide = false),
    Dot("dot", 0x0307, wide = false),
    DoubleDot("double-dot", 0x0308, wide = false),
    Vec("vec", 0x20D7, wide = false),

    /**
     * These reuse the Hat and Tilde scalars, so only the wide flag tells them apart.
     */
    WideHat("widehat", 0x0302, wide = true),
    WideTilde("widetilde", 0x0303, wide = true),

    OverLeftArrow("overleftarrow", 0x2190, wide = true, placement = MathAccentPlacement.Top),
    OverRightArrow("overrightarrow", 0x2192, wide = true, placement = MathAccentPlacement.Top),
    /**
     * The under arrows reuse the over-arrow scalars and differ from them only by Bottom placement.
     */
    UnderLeftArrow("underleftarrow", 0x2190, wide = true, placement = MathAccentPlacement.Bottom),
    UnderRightArrow("underrightarrow", 0x2192, wide = true, placement = MathAccentPlacement.Bottom),
    /**
     * The braces use a distinct scalar for each placement, unlike the arrows.
     */
    OverBrace("overbrace", 0x23DE, wide = true, placement = MathAccentPlacement.Top),
    UnderBrace("underbrace", 0x23DF, wide = true, placement = MathAccentPlacement.Bottom),
}
