/*
 * Derives the GFM flavour from CommonMarkFlavour: its block starters plus a table starter, no
 * post-processors, autolinks and emphasis coalescing on, extended inline off.
 */
package com.hrm.markdown.parser.flavour

import com.hrm.markdown.parser.block.postprocessors.PostProcessor
import com.hrm.markdown.parser.block.starters.BlockStarter
import com.hrm.markdown.parser.block.starters.TableStarter
import com.hrm.markdown.parser.block.starters.ThematicBreakStarter

object GFMFlavour : MarkdownFlavour {

    override val blockStarters: List<BlockStarter> = run {
        val base = CommonMarkFlavour.blockStarters.toMutableList()
        // TableStarter goes just before the first ThematicBreakStarter, or at the end if there is
        // none. For example, if the break is found at 5, the table takes 5 and the break moves to
        // 6.
        val tableIdx = base.indexOfFirst { it is ThematicBreakStarter }
        if (tableIdx >= 0) base.add(tableIdx, TableStarter()) else base.add(TableStarter())
        base.toList()
    }

    override val postProcessors: List<PostProcessor> = emptyList()

    override val enableGfmAutolinks: Boolean = true

    override val enableEmphasisCoalescing: Boolean = true

    override val enableExtendedInline: Boolean = false
}
