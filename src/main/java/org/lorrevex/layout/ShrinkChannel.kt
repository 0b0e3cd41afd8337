package org.lorrevex.layout

/**
 * The ways in which one cluster's advance may be reduced.
 */
enum class ShrinkChannel {
    TrailingGlue,
    LeadingGlue,
    /**
     * An opportunity holds one channel, so shrinking both sides needs its own value.
     */
    LeadingAndTrailingGlue,
    RawAdvance,
}
