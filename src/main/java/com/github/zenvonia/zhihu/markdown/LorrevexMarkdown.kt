/*
 * Converts a parsed com.hrm markdown tree into the Lorrevex render model and draws it.
 * PlatformLorrevexMarkdown converts the tree once per document, builds a scaled style, and hands
 * the surface an image provider that loads each image through rememberCoilImageContent. The
 * converter walks containers recursively and keys each block by its child-index path. It sends
 * footnote definitions to a separate list and flattens each run of inline nodes into a single
 * string with marked ranges.
 */
package com.github.zenvonia.zhihu.markdown

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.IntSize
import coil3.compose.AsyncImage
import com.hrm.markdown.parser.ast.BlankLine
import com.hrm.markdown.parser.ast.BlockQuote
import com.hrm.markdown.parser.ast.ContainerNode
import com.hrm.markdown.parser.ast.Document
import com.hrm.markdown.parser.ast.Emphasis
import com.hrm.markdown.parser.ast.FencedCodeBlock
import com.hrm.markdown.parser.ast.Figure
import com.hrm.markdown.parser.ast.FootnoteDefinition
import com.hrm.markdown.parser.ast.HardLineBreak
import com.hrm.markdown.parser.ast.Heading
import com.hrm.markdown.parser.ast.HtmlBlock
import com.hrm.markdown.parser.ast.Image
import com.hrm.markdown.parser.ast.InlineCode
import com.hrm.markdown.parser.ast.InlineMath
import com.hrm.markdown.parser.ast.Link
import com.hrm.markdown.parser.ast.ListBlock
import com.hrm.markdown.parser.ast.MathBlock
import com.hrm.markdown.parser.ast.Node
import com.hrm.markdown.parser.ast.Paragraph
import com.hrm.markdown.parser.ast.SetextHeading
import com.hrm.markdown.parser.ast.SoftLineBreak
import com.hrm.markdown.parser.ast.Strikethrough
import com.hrm.markdown.parser.ast.StrongEmphasis
import com.hrm.markdown.parser.ast.Table
import com.hrm.markdown.parser.ast.Text
import com.hrm.markdown.parser.ast.ThematicBreak
import org.lorrevex.markdown.MarkdownBlock
import org.lorrevex.markdown.MarkdownBlockMetadata
import org.lorrevex.markdown.MarkdownCodeBlock
import org.lorrevex.markdown.MarkdownFootnoteDefinition
import org.lorrevex.markdown.MarkdownHeading
import org.lorrevex.markdown.MarkdownImageBlock
import org.lorrevex.markdown.MarkdownListBlock
import org.lorrevex.markdown.MarkdownMathBlock
import org.lorrevex.markdown.MarkdownParagraph
import org.lorrevex.markdown.MarkdownQuote
import org.lorrevex.markdown.MarkdownRenderDocument
import org.lorrevex.markdown.MarkdownTable
import org.lorrevex.markdown.MarkdownText
import org.lorrevex.markdown.MarkdownTextMark
import org.lorrevex.markdown.MarkdownTextRange
import org.lorrevex.markdown.MarkdownTextSpan
import org.lorrevex.markdown.MarkdownThematicBreak
import org.lorrevex.markdown.compose.LorrevexMarkdownSurface
import org.lorrevex.markdown.compose.MarkdownImageContent
import org.lorrevex.markdown.compose.MarkdownImageLoadState
import org.lorrevex.markdown.compose.MarkdownMathFont
import org.lorrevex.markdown.compose.rememberMarkdownStyle
import org.lorrevex.markdown.compose.withBlockSpacingScale
import org.lorrevex.markdown.compose.withMarkdownReadingScale

/** Whether the Lorrevex renderer can draw rich text in this build. */
fun isLorrevexMarkdownRendererAvailable(): Boolean = true

/**
 * Draws [document] with the Lorrevex renderer: the tree is converted to a
 * [MarkdownRenderDocument] and drawn by [LorrevexMarkdownSurface], with the reading scales applied
 * to its style and images loaded through coil.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun PlatformLorrevexMarkdown(
    document: Document,
    sourceMarkdown: String?,
    imageUrls: List<String>,
    scrollState: ScrollState,
    selectable: Boolean,
    enableScroll: Boolean,
    fontScale: Float,
    lineHeightScale: Float,
    blockSpacingScale: Float,
    mathFontName: String?,
    onLinkClick: (String) -> Unit,
    header: (@Composable () -> Unit)?,
    footer: (@Composable () -> Unit)?,
) {
    // Conversion is keyed on the document instance, so recompositions caused by scrolling or style
    // changes reuse the converted blocks.
    val renderDocument = remember(document) { document.toLorrevexDocument() }
    val baseStyle = rememberMarkdownStyle()
    // The style is rebuilt only when a scale or the font name changes. Any mathFontName other than
    // "stix", including null, selects LeteSansMath. The block spacing scale is applied last, to
    // the already copied style.
    val style = remember(baseStyle, fontScale, lineHeightScale, blockSpacingScale, mathFontName) {
        baseStyle.copy(
            body = baseStyle.body.withMarkdownReadingScale(fontScale, lineHeightScale),
            math = baseStyle.math.copy(
                font = if (mathFontName == "stix") MarkdownMathFont.StixTwoMath else MarkdownMathFont.LeteSansMath,
            ),
        ).withBlockSpacingScale(blockSpacingScale)
    }
    // The surface calls imageProvider from composition once per image block, so each image gets
    // its own remembered load state and size.
    LorrevexMarkdownSurface(
        document = renderDocument,
        modifier = Modifier.fillMaxWidth(),
        style = style,
        scrollState = scrollState,
        selectable = selectable,
        enableScroll = enableScroll,
        imageProvider = { block -> rememberCoilImageContent(block) },
        onLinkClick = onLinkClick,
        header = header,
        footer = footer,
    )
}

/** An image's content for the Lorrevex surface and image viewers, loaded through coil. */
@Composable
internal fun rememberCoilImageContent(block: MarkdownImageBlock): MarkdownImageContent {
    // This state is keyed on the destination, so a block pointing at a new URL starts again at
    // Loading with no known size.
    var loadState by remember(block.destination) { mutableStateOf(MarkdownImageLoadState.Loading) }
    // The size stays null until a load succeeds. It is then set from the decoded image, for
    // example IntSize(800, 600) for an 800×600 image.
    var size by remember(block.destination) { mutableStateOf<IntSize?>(null) }
    val model = rememberMarkdownImageModel(block.destination)
    // The AsyncImage callbacks write into the two state variables above. Each load event therefore
    // recomposes the surface with a new loadState and intrinsicSize.
    return MarkdownImageContent(
        loadState = loadState,
        intrinsicSize = size,
        content = { modifier ->
            AsyncImage(
                model = model,
                contentDescription = block.description,
                modifier = modifier,
                contentScale = ContentScale.Fit,
                onLoading = { loadState = MarkdownImageLoadState.Loading },
                onSuccess = { success ->
                    val image = success.result.image
                    size = IntSize(image.width, image.height)
                    loadState = MarkdownImageLoadState.Success
                },
                onError = { loadState = MarkdownImageLoadState.Error },
            )
        },
    )
}

/** Converts the com.hrm tree to the renderer's model; block keys follow the blocks' positions. */
internal fun Document.toLorrevexDocument(): MarkdownRenderDocument {
    // Footnote definitions are gathered here instead of in the block list, so they never appear
    // inline at the place where they were defined.
    val footnotes = mutableListOf<MarkdownFootnoteDefinition>()
    // "b" is the root key prefix. The first top-level child gets "b.0", and the first block of the
    // second item of a list at "b.3" gets "b.3.1.0".
    val blocks = LorrevexConverter(footnotes).blocks(this, "b")
    return MarkdownRenderDocument(blocks, footnotes)
}

/**
 * The converter's only state is the shared footnote sink, so definitions found at any nesting
 * depth end up at document level.
 */
private class LorrevexConverter(private val footnotes: MutableList<MarkdownFootnoteDefinition>) {
    /**
     * Indices count every child, including blank lines and nodes that produce nothing. Keys
     * therefore track source positions and can skip numbers, as in b.0 followed by b.2.
     */
    fun blocks(container: ContainerNode, keyPrefix: String): List<MarkdownBlock> {
        val result = mutableListOf<MarkdownBlock>()
        container.children.forEachIndexed { index, node ->
            block(node, "$keyPrefix.$index", result)
        }
        return result
    }

    /**
     * Appends zero, one or several blocks. Unrecognized containers add their children flattened
     * into the parent list, each under key.index.
     */
    private fun block(node: Node, key: String, into: MutableList<MarkdownBlock>) {
        // Metadata is built even when the node ends up contributing nothing.
        val metadata = MarkdownBlockMetadata(key)
        when (node) {
            is Paragraph -> {
                // A paragraph whose only child is an image becomes a standalone image block. Its
                // flattened alt text is the description, or null when that text is blank.
                val single = node.children.singleOrNull()
                if (single is Image) {
                    into += MarkdownImageBlock(
                        metadata = metadata,
                        destination = single.destination,
                        description = inlineText(single).text.ifBlank { null },
                        title = single.title,
                        widthPixels = single.imageWidth,
                        heightPixels = single.imageHeight,
                    )
                } else {
                    // A paragraph whose flattened text is blank is dropped, for example one that
                    // holds only a soft break, which flattens to a single space.
                    val text = inlineText(node)
                    if (text.text.isNotBlank()) into += MarkdownParagraph(metadata, text)
                }
            }
            is Heading -> into += MarkdownHeading(metadata, node.level, inlineText(node))
            is SetextHeading -> into += MarkdownHeading(metadata, node.level, inlineText(node))
            is BlockQuote -> into += MarkdownQuote(metadata, blocks(node, key))
            is ListBlock -> into += MarkdownListBlock(
                metadata = metadata,
                ordered = node.ordered,
                start = node.startNumber,
                items = node.children.mapIndexed { index, item ->
                    if (item is ContainerNode) blocks(item, "$key.$index") else emptyList()
                },
            )
            is FencedCodeBlock -> into += MarkdownCodeBlock(metadata, node.language.ifBlank { null }, node.literal)
            is MathBlock -> into += MarkdownMathBlock(metadata, node.literal)
            is HtmlBlock -> into += MarkdownParagraph(metadata, MarkdownText(node.literal))
            is ThematicBreak -> into += MarkdownThematicBreak(metadata)
            is BlankLine -> Unit
            is Figure -> into += MarkdownImageBlock(
                metadata = metadata,
                destination = node.imageUrl,
                caption = node.caption.takeIf { it.isNotBlank() }?.let { MarkdownText(it) },
                widthPixels = node.imageWidth,
                heightPixels = node.imageHeight,
            )
            is Table -> {
                // Only ContainerNode children count as rows and cells. The header flag is read
                // from the first row, and only when that row is a TableRow.
                val rows = node.children.filterIsInstance<ContainerNode>()
                // Each cell becomes flattened inline text. Rows are not padded, so rows may have
                // different cell counts.
                into += MarkdownTable(
                    metadata = metadata,
                    rows = rows.map { row ->
                        row.children.filterIsInstance<ContainerNode>().map { inlineText(it) }
                    },
                    hasHeader = (rows.firstOrNull() as? com.hrm.markdown.parser.ast.TableRow)?.isHeader == true,
                )
            }
            is FootnoteDefinition ->
                footnotes += MarkdownFootnoteDefinition(metadata, node.label, blocks(node, key))
            // Other containers (directives, tabs, spoilers, definition lists) draw their content.
            is ContainerNode -> into += blocks(node, key)
            else -> Unit
        }
    }

    /**
     * Flattens the inline tree into one string and a list of spans. A container's span is added
     * after its children's spans, so nested marks overlap. For Strong("a ", Emphasis("b")) the
     * result is text "a b" with spans Emphasis(2,3) followed by Strong(0,3).
     */
    private fun inlineText(container: ContainerNode): MarkdownText {
        val builder = StringBuilder()
        val spans = mutableListOf<MarkdownTextSpan>()
        fun visit(node: Node) {
            // The start is captured before anything is appended, so the range covers all text this
            // node and its descendants produce.
            val start = builder.length
            val mark: MarkdownTextMark? = when (node) {
                is Text -> {
                    builder.append(node.literal)
                    null
                }
                is SoftLineBreak -> {
                    // A soft break becomes a space, which joins wrapped source lines into one
                    // line.
                    builder.append(' ')
                    null
                }
                is HardLineBreak -> {
                    // A hard break is kept as a real newline in the flattened text.
                    builder.append('\n')
                    null
                }
                is InlineCode -> {
                    builder.append(node.literal)
                    // Inline code contributes its literal text, covered by a Code span.
                    MarkdownTextMark.Code
                }
                is InlineMath -> {
                    builder.append(node.literal)
                    // Inline math contributes its literal source, marked as Math for the renderer
                    // to typeset.
                    MarkdownTextMark.Math
                }
                is ContainerNode -> {
                    // Children are visited before the mark is chosen, so the span's end includes
                    // everything the descendants appended.
                    node.children.forEach(::visit)
                    when (node) {
                        is StrongEmphasis -> MarkdownTextMark.Strong
                        is Emphasis -> MarkdownTextMark.Emphasis
                        is Strikethrough -> MarkdownTextMark.Strikethrough
                        is Link -> MarkdownTextMark.Link(node.destination, node.title)
                        else -> null
                    }
                }
                else -> null
            }
            // A mark over an empty range is dropped, so an empty link or emphasis produces no
            // span. Unmarked containers contribute their text only.
            if (mark != null && builder.length > start) {
                spans += MarkdownTextSpan(MarkdownTextRange(start, builder.length), mark)
            }
        }
        container.children.forEach(::visit)
        // The spans are returned in the order their nodes finished, innermost first within each
        // nested group.
        return MarkdownText(builder.toString(), spans)
    }
}
