/*
 * Supplies the parser with one ordered list of block starters and one ordered list of
 * post-processors, each built once when this singleton is first used. It overrides none of the
 * inline flags that GFMFlavour sets, so those keep the defaults declared in MarkdownFlavour.
 */
package com.hrm.markdown.parser.flavour

import com.hrm.markdown.parser.block.postprocessors.AbbreviationProcessor
import com.hrm.markdown.parser.block.postprocessors.BibliographyProcessor
import com.hrm.markdown.parser.block.postprocessors.BlockAttributeProcessor
import com.hrm.markdown.parser.block.postprocessors.ColumnsLayoutProcessor
import com.hrm.markdown.parser.block.postprocessors.DiagramProcessor
import com.hrm.markdown.parser.block.postprocessors.FigureProcessor
import com.hrm.markdown.parser.block.postprocessors.HeadingIdProcessor
import com.hrm.markdown.parser.block.postprocessors.HtmlFilterProcessor
import com.hrm.markdown.parser.block.postprocessors.PostProcessor
import com.hrm.markdown.parser.block.starters.BlockQuoteStarter
import com.hrm.markdown.parser.block.starters.BlockStarter
import com.hrm.markdown.parser.block.starters.CustomContainerStarter
import com.hrm.markdown.parser.block.starters.DefinitionDescriptionStarter
import com.hrm.markdown.parser.block.starters.DirectiveBlockStarter
import com.hrm.markdown.parser.block.starters.FencedCodeBlockStarter
import com.hrm.markdown.parser.block.starters.FootnoteDefinitionStarter
import com.hrm.markdown.parser.block.starters.FrontMatterStarter
import com.hrm.markdown.parser.block.starters.HeadingStarter
import com.hrm.markdown.parser.block.starters.HtmlBlockStarter
import com.hrm.markdown.parser.block.starters.IndentedCodeBlockStarter
import com.hrm.markdown.parser.block.starters.ListItemStarter
import com.hrm.markdown.parser.block.starters.MathBlockStarter
import com.hrm.markdown.parser.block.starters.PageBreakStarter
import com.hrm.markdown.parser.block.starters.SetextHeadingStarter
import com.hrm.markdown.parser.block.starters.TabBlockStarter
import com.hrm.markdown.parser.block.starters.TableStarter
import com.hrm.markdown.parser.block.starters.ThematicBreakStarter

object ExtendedFlavour : MarkdownFlavour {
    /**
     * The order is fixed here. Front matter comes first, and setext headings come ahead of
     * HeadingStarter. TableStarter sits ahead of ThematicBreakStarter, which matches where
     * GFMFlavour inserts it. IndentedCodeBlockStarter is last. Moving an entry changes its rank
     * against the others for any code that walks this list in order.
     */
    override val blockStarters: List<BlockStarter> = listOf(
        FrontMatterStarter(),
        SetextHeadingStarter(), HeadingStarter(),
        TableStarter(),
        PageBreakStarter(),
        ThematicBreakStarter(),
        DirectiveBlockStarter(), TabBlockStarter(), CustomContainerStarter(),
        FencedCodeBlockStarter(), MathBlockStarter(), HtmlBlockStarter(),
        BlockQuoteStarter(), ListItemStarter(),
        FootnoteDefinitionStarter(), DefinitionDescriptionStarter(),
        IndentedCodeBlockStarter()
    )

    /**
     * Each processor is a single instance held by this object, so any state one of them keeps is
     * shared by every parse that uses ExtendedFlavour. HeadingIdProcessor runs ahead of the
     * others, and FigureProcessor is last.
     */
    override val postProcessors: List<PostProcessor> = listOf(
        HeadingIdProcessor(),
        BlockAttributeProcessor(), BibliographyProcessor(), AbbreviationProcessor(),
        DiagramProcessor(), ColumnsLayoutProcessor(), HtmlFilterProcessor(), FigureProcessor()
    )
}
