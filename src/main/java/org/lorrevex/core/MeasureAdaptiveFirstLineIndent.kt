package org.lorrevex.core

/**
 * Picks the first-line indent from two bands of the measure width in em.
 *
 * Defaults: measureEm < 14 -> [shortEm], else -> [longEm].
 */
public data class MeasureAdaptiveFirstLineIndent(
    val shortBelowEm: Float = 14f,
    val shortEm: Float = 1f,
    val longEm: Float = 2f,
) {
    /**
     * The comparison is strict, so with defaults 14em gets 2em and 13.9em gets 1em.
     */
    public fun resolveEm(measureEm: Float): Float =
        if (measureEm < shortBelowEm) shortEm else longEm
}
