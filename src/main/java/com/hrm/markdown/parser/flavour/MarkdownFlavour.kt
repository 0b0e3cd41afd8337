package com.hrm.markdown.parser.flavour

import com.hrm.markdown.parser.block.postprocessors.PostProcessor
import com.hrm.markdown.parser.block.starters.BlockStarter

/**
 * Declares which Markdown extensions are enabled.
 *
 * Each flavour defines which [BlockStarter] instances are active.
 * To add a new extension, create a new [BlockStarter] implementation
 * and register it in the appropriate flavour(s).
 */
interface MarkdownFlavour {
    /** Ordered list of block starters for this flavour. */
    val blockStarters: List<BlockStarter>

    /** Ordered list of post-processors for this flavour. */
    val postProcessors: List<PostProcessor>

    /** Whether to enable GFM strikethrough (~~text~~). */
    val enableStrikethrough: Boolean get() = true

    /** Whether to enable GFM bare URL autolinks. */
    val enableGfmAutolinks: Boolean get() = true

    /** Whether to run a separate emphasis-coalescing pass. */
    val enableEmphasisCoalescing: Boolean get() = false

    /** Whether extended inline rules are enabled. */
    val enableExtendedInline: Boolean get() = true
}
