package org.lorrevex.clreq

/**
 * Describes where the inserted 1/4 glue between two adjacent punctuation marks appears.
 *
 * In Mainland style, the inserted glue sits after the first punctuation when two punctuation marks
 * are adjacent. In Traditional-region style, the inserted glue sits before the second consecutive
 * punctuation mark instead.
 */
enum class PunctuationGluePlacement {
    /**
     * Place the inserted glue after the first adjacent punctuation mark.
     */
    MainlandSimplified,

    /**
     * Place the inserted glue before the second adjacent punctuation mark.
     */
    Traditional;

    companion object {
        /**
         * This when is exhaustive, so a new ClreqRegion will not compile until it gets a placement
         * here.
         */
        fun forRegion(region: ClreqRegion): PunctuationGluePlacement = when (region) {
            ClreqRegion.Mainland -> MainlandSimplified
            ClreqRegion.Taiwan,
            ClreqRegion.HongKong,
            -> Traditional
            ClreqRegion.Custom -> MainlandSimplified
        }
    }
}
