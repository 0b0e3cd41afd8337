package org.lorrevex.markdown

/** Identity of a block; [key] is stable for the block's lifetime and keys selection and layout. */
data class MarkdownBlockMetadata(val key: String)

/** A document ready for rendering: its top-level [blocks] and its footnote [footnotes]. */
data class MarkdownRenderDocument(
    val blocks: List<MarkdownBlock>,
    val footnotes: List<MarkdownFootnoteDefinition> = emptyList(),
)

/** Where footnote definitions are drawn. */
enum class MarkdownFootnotePlacement {
    /** Each definition follows the block that first refers to it. */
    AfterBlock,

    /** All definitions follow the last block. */
    DocumentEnd,
}

/** One block of a [MarkdownRenderDocument]. */
sealed interface MarkdownBlock {
    val metadata: MarkdownBlockMetadata
}

data class MarkdownParagraph(
    override val metadata: MarkdownBlockMetadata,
    val text: MarkdownText,
) : MarkdownBlock

data class MarkdownHeading(
    override val metadata: MarkdownBlockMetadata,
    val level: Int,
    val text: MarkdownText,
) : MarkdownBlock

data class MarkdownQuote(
    override val metadata: MarkdownBlockMetadata,
    val blocks: List<MarkdownBlock>,
) : MarkdownBlock

/** A list; each item is a list of blocks. [start] numbers the first item of an ordered list. */
data class MarkdownListBlock(
    override val metadata: MarkdownBlockMetadata,
    val ordered: Boolean,
    val start: Int,
    val items: List<List<MarkdownBlock>>,
) : MarkdownBlock

data class MarkdownCodeBlock(
    override val metadata: MarkdownBlockMetadata,
    val language: String?,
    val code: String,
) : MarkdownBlock

/** A display formula in TeX. */
data class MarkdownMathBlock(
    override val metadata: MarkdownBlockMetadata,
    val tex: String,
) : MarkdownBlock

data class MarkdownImageBlock(
    override val metadata: MarkdownBlockMetadata,
    val destination: String,
    val description: String? = null,
    val title: String? = null,
    val caption: MarkdownText? = null,
    val widthPixels: Int? = null,
    val heightPixels: Int? = null,
) : MarkdownBlock

data class MarkdownThematicBreak(
    override val metadata: MarkdownBlockMetadata,
) : MarkdownBlock

/** A table; the first row is the header when [hasHeader]. */
data class MarkdownTable(
    override val metadata: MarkdownBlockMetadata,
    val rows: List<List<MarkdownText>>,
    val hasHeader: Boolean,
) : MarkdownBlock

data class MarkdownFootnoteDefinition(
    override val metadata: MarkdownBlockMetadata,
    val label: String,
    val blocks: List<MarkdownBlock>,
) : MarkdownBlock

/** A half-open range [start, end) of UTF-16 offsets into a [MarkdownText]. */
data class MarkdownTextRange(val start: Int, val end: Int) {
    init {
        require(start in 0..end) { "range must satisfy 0 <= start <= end" }
    }
}

/** What a [MarkdownTextSpan] marks. */
sealed interface MarkdownTextMark {
    data object Strong : MarkdownTextMark
    data object Emphasis : MarkdownTextMark
    data object Strikethrough : MarkdownTextMark
    data object Code : MarkdownTextMark
    data class Link(val destination: String, val title: String? = null) : MarkdownTextMark

    /** An inline formula; the spanned text is its TeX source. */
    data object Math : MarkdownTextMark

    /** A reference to the footnote [label]. */
    data class FootnoteReference(val label: String) : MarkdownTextMark
}

data class MarkdownTextSpan(val range: MarkdownTextRange, val mark: MarkdownTextMark)

/** Inline text: the plain [text] and the [spans] that mark parts of it. */
data class MarkdownText(val text: String, val spans: List<MarkdownTextSpan> = emptyList())

/**
 * Returns the blocks in drawing order: footnote definitions follow the first block that refers to
 * them ([MarkdownFootnotePlacement.AfterBlock]) or the whole document; unreferenced ones go last.
 */
fun MarkdownRenderDocument.placeFootnotes(placement: MarkdownFootnotePlacement): List<MarkdownBlock> {
    if (footnotes.isEmpty()) return blocks
    if (placement == MarkdownFootnotePlacement.DocumentEnd) return blocks + footnotes
    val byLabel = footnotes.associateBy { it.label }
    val placed = LinkedHashSet<String>()
    val result = ArrayList<MarkdownBlock>(blocks.size + footnotes.size)
    for (block in blocks) {
        result += block
        for (label in block.footnoteReferences()) {
            val definition = byLabel[label] ?: continue
            if (placed.add(label)) result += definition
        }
    }
    footnotes.filter { it.label !in placed }.forEach { result += it }
    return result
}

private fun MarkdownBlock.footnoteReferences(): List<String> = when (this) {
    is MarkdownParagraph -> text.footnoteReferences()
    is MarkdownHeading -> text.footnoteReferences()
    is MarkdownQuote -> blocks.flatMap { it.footnoteReferences() }
    is MarkdownListBlock -> items.flatten().flatMap { it.footnoteReferences() }
    is MarkdownTable -> rows.flatten().flatMap { it.footnoteReferences() }
    else -> emptyList()
}

private fun MarkdownText.footnoteReferences(): List<String> =
    spans.mapNotNull { (it.mark as? MarkdownTextMark.FootnoteReference)?.label }

/** A token of highlighted code: [range] of the code and its [role] (e.g. "keyword", "string"). */
data class MarkdownCodeToken(val range: MarkdownTextRange, val role: String)

/** Splits code into highlighted tokens. */
fun interface MarkdownCodeHighlighter {
    fun highlight(code: String, language: String?): List<MarkdownCodeToken>
}
