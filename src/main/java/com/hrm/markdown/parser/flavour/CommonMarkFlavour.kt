/*
 * Defines the plain CommonMark flavour as one shared object: a fixed list of block starters, no
 * post-processors, and every inline extension switch off.
 */
package com.hrm.markdown.parser.flavour

import com.hrm.markdown.parser.block.postprocessors.PostProcessor
import com.hrm.markdown.parser.block.starters.BlockQuoteStarter
import com.hrm.markdown.parser.block.starters.BlockStarter
import com.hrm.markdown.parser.block.starters.FencedCodeBlockStarter
import com.hrm.markdown.parser.block.starters.HeadingStarter
import com.hrm.markdown.parser.block.starters.HtmlBlockStarter
import com.hrm.markdown.parser.block.starters.IndentedCodeBlockStarter
import com.hrm.markdown.parser.block.starters.ListItemStarter
import com.hrm.markdown.parser.block.starters.SetextHeadingStarter
import com.hrm.markdown.parser.block.starters.ThematicBreakStarter

/** Plain CommonMark: no tables, no extensions. */
object CommonMarkFlavour : MarkdownFlavour {
    /**
     * Eight starters, with setext headings listed ahead of ATX headings and indented code last; no
     * table, math, footnote or directive starters are included.
     */
    override val blockStarters: List<BlockStarter> = listOf(
        SetextHeadingStarter(),
        HeadingStarter(),
        FencedCodeBlockStarter(),
        HtmlBlockStarter(),
        ThematicBreakStarter(),
        BlockQuoteStarter(),
        ListItemStarter(),
        IndentedCodeBlockStarter(),
    )

    /**
     * Empty, so nothing rewrites the document after block parsing.
     */
    override val postProcessors: List<PostProcessor> = emptyList()

    override val enableStrikethrough: Boolean get() = false
    override val enableGfmAutolinks: Boolean get() = false
    override val enableExtendedInline: Boolean get() = false
}
