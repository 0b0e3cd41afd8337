/*
 * Configures a singleton flavour that keeps the interface defaults for strikethrough and emphasis
 * coalescing and switches off the two inline options. Its block starters and post-processors are
 * fixed ordered lists, built once when the object is first used. Every use of this flavour shares
 * those same instances.
 */
package com.hrm.markdown.parser.flavour

import com.hrm.markdown.parser.block.postprocessors.AbbreviationProcessor
import com.hrm.markdown.parser.block.postprocessors.BlockAttributeProcessor
import com.hrm.markdown.parser.block.postprocessors.HeadingIdProcessor
import com.hrm.markdown.parser.block.postprocessors.PostProcessor
import com.hrm.markdown.parser.block.starters.BlockQuoteStarter
import com.hrm.markdown.parser.block.starters.BlockStarter
import com.hrm.markdown.parser.block.starters.DefinitionDescriptionStarter
import com.hrm.markdown.parser.block.starters.FencedCodeBlockStarter
import com.hrm.markdown.parser.block.starters.FootnoteDefinitionStarter
import com.hrm.markdown.parser.block.starters.HeadingStarter
import com.hrm.markdown.parser.block.starters.HtmlBlockStarter
import com.hrm.markdown.parser.block.starters.IndentedCodeBlockStarter
import com.hrm.markdown.parser.block.starters.ListItemStarter
import com.hrm.markdown.parser.block.starters.SetextHeadingStarter
import com.hrm.markdown.parser.block.starters.TableStarter
import com.hrm.markdown.parser.block.starters.ThematicBreakStarter

/**
 * Flavour that enables PHP Markdown Extra extensions.
 *
 * Block-level additions:
 *  - **Tables** ([TableStarter]).
 *  - **Definition lists** ([DefinitionDescriptionStarter]).
 *  - **Footnotes** ([FootnoteDefinitionStarter]).
 *  - **Abbreviations** ([AbbreviationProcessor]).
 *  - **Heading IDs** ([HeadingIdProcessor]).
 *  - **Block attributes** ([BlockAttributeProcessor]).
 *
 * GFM bare URL autolinks and extended inline rules are turned off.
 */
object MarkdownExtraFlavour : MarkdownFlavour {
    /**
     * Both flags override the interface default of true, while strikethrough stays true and
     * emphasis coalescing stays false.
     */
    override val enableGfmAutolinks: Boolean get() = false
    override val enableExtendedInline: Boolean get() = false

    /**
     * The interface declares this list as ordered, so moving an entry changes precedence. Setext
     * headings are listed first, tables come before thematic breaks, and indented code is last.
     */
    override val blockStarters: List<BlockStarter> = listOf(
        SetextHeadingStarter(),
        HeadingStarter(),
        TableStarter(),
        ThematicBreakStarter(),
        FencedCodeBlockStarter(),
        HtmlBlockStarter(),
        BlockQuoteStarter(),
        ListItemStarter(),
        FootnoteDefinitionStarter(),
        DefinitionDescriptionStarter(),
        IndentedCodeBlockStarter(),
    )

    /**
     * Kept in the listed order: heading IDs first, then block attributes, then abbreviations.
     */
    override val postProcessors: List<PostProcessor> = listOf(
        HeadingIdProcessor(),
        BlockAttributeProcessor(),
        AbbreviationProcessor(),
    )
}
