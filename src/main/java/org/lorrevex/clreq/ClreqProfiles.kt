package org.lorrevex.clreq

import org.lorrevex.core.LayoutProfileId

/** The kinsoku rules [KinsokuMode.resolve] picked for one measure; [label] names the choice. */
data class ResolvedKinsoku(
    val level: KinsokuLevel,
    val hanging: HangingPunctuationStyle,
    val label: String,
)

/** Which punctuation is set at half width: [interior] style and GB fixed-width separators. */
data class PunctuationWidthPolicy(
    val interior: InteriorPunctuationStyle,
    val gbFixedSeparators: Boolean = false,
)

/**
 * How one punctuation mark behaves: its [punctuationClass], whether a line may start or end with
 * it, and its ink body and advance in em.
 */
data class PunctuationPolicy(
    val punctuationClass: PunctuationClass,
    val allowedAtLineStart: Boolean,
    val allowedAtLineEnd: Boolean,
    val bodyEm: Float,
    val advanceEm: Float,
)

/** A named set of Chinese layout rules (clreq). */
data class ClreqProfile(
    val id: String,
    val kinsoku: KinsokuMode,
) {
    companion object {
        /** Mainland China, horizontal: basic kinsoku, no hanging punctuation. */
        val MainlandHorizontal = ClreqProfile(
            id = "clreq-mainland-horizontal",
            kinsoku = KinsokuMode.Fixed(KinsokuLevel.Basic),
        )
    }
}

/** Finds the clreq rules of a layout profile. */
interface ClreqProfileResolver {
    fun resolve(profileId: LayoutProfileId): ClreqProfile
}
