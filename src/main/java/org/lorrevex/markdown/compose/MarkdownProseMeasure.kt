package org.lorrevex.markdown.compose

import org.lorrevex.core.Ic
import org.lorrevex.core.ic

/**
 * Layout policy for Markdown paragraph-like blocks. The reading measure starts
 * at [fluidStart], grows by [growthPerDoubling] per doubling, and is capped at
 * [maximum]. [enabled] false turns the policy off.
 */
data class MarkdownProseMeasure(
    val enabled: Boolean = true,
    val fluidStart: Ic = 32.ic,
    val growthPerDoubling: Ic = 8.ic,
    val maximum: Ic = 48.ic,
) {
    /**
     * The finite checks reject NaN and infinity. maximum may equal fluidStart, and the checks run
     * even when enabled is false.
     */
    init {
        require(fluidStart.count.isFinite() && fluidStart.count > 0f)
        require(growthPerDoubling.count.isFinite() && growthPerDoubling.count > 0f)
        require(maximum.count.isFinite() && maximum.count >= fluidStart.count)
    }
}
