package com.github.zenvonia.zhihu.markdown

import com.fleeksoft.ksoup.Ksoup
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.fleeksoft.ksoup.nodes.Element
import com.fleeksoft.ksoup.nodes.TextNode
import com.hrm.markdown.parser.ast.BlockQuote
import com.hrm.markdown.parser.ast.ContainerNode
import com.hrm.markdown.parser.ast.Document
import com.hrm.markdown.parser.ast.Emphasis
import com.hrm.markdown.parser.ast.FencedCodeBlock
import com.hrm.markdown.parser.ast.Figure
import com.hrm.markdown.parser.ast.FootnoteDefinition
import com.hrm.markdown.parser.ast.HardLineBreak
import com.hrm.markdown.parser.ast.Heading
import com.hrm.markdown.parser.ast.Image
import com.hrm.markdown.parser.ast.InlineCode
import com.hrm.markdown.parser.ast.InlineMath
import com.hrm.markdown.parser.ast.Link
import com.hrm.markdown.parser.ast.ListBlock
import com.hrm.markdown.parser.ast.ListItem
import com.hrm.markdown.parser.ast.MathBlock
import com.hrm.markdown.parser.ast.Node
import com.hrm.markdown.parser.ast.Paragraph
import com.hrm.markdown.parser.ast.SegmentHighlight
import com.hrm.markdown.parser.ast.Strikethrough
import com.hrm.markdown.parser.ast.StrongEmphasis
import com.hrm.markdown.parser.ast.Table
import com.hrm.markdown.parser.ast.TableAlignment
import com.hrm.markdown.parser.ast.TableCell
import com.hrm.markdown.parser.ast.TableRow
import com.hrm.markdown.parser.ast.Text
import com.hrm.markdown.parser.ast.ThematicBreak
import com.fleeksoft.ksoup.nodes.Node as HtmlNode

/**
 * Turns the HTML body of an answer or article into a markdown tree: headings, paragraphs, lists,
 * quotes, links, images (with the site's lazy-load attributes), tables, code blocks and formulas
 * (`<img eeimg>` with the TeX in alt, or `<span class="ztext-math" data-tex>`). A formula alone
 * in its paragraph, or whose TeX ends with `\\`, becomes a display formula. References become
 * numbered footnotes at the end. A video (`<a class="video-box" data-lens-id data-poster>`) becomes a
 * figure of its poster whose "videoId" attribute names it.
 */
fun htmlToMdAst(html: String): Document {
    val document = Document()
    val body = Ksoup.parseBodyFragment(html).body()
    appendBlocks(body, document)
    appendReferences(body, document)
    stampContentHashes(document)
    return document
}

/**
 * The site's references (`<sup data-draft-type="reference" data-numero data-text data-url>`)
 * listed as footnotes after the text, once per number.
 */
private fun appendReferences(body: Element, document: Document) {
    body.select("sup[data-numero]")
        .distinctBy { it.attr("data-numero") }
        .forEach { sup ->
            val numero = sup.attr("data-numero")
            val paragraph = Paragraph()
            val text = sup.attr("data-text")
            val url = sup.attr("data-url")
            if (text.isNotEmpty()) paragraph.appendChild(Text(text))
            if (url.isNotEmpty()) {
                if (text.isNotEmpty()) paragraph.appendChild(Text(" "))
                paragraph.appendChild(Link(url).also { it.appendChild(Text(url)) })
            }
            if (paragraph.children.isEmpty()) return@forEach
            val footnote = FootnoteDefinition(label = numero, index = numero.toIntOrNull() ?: 0)
            footnote.appendChild(paragraph)
            document.appendChild(footnote)
        }
}

private val blockTags = setOf(
    "p", "h1", "h2", "h3", "h4", "h5", "h6", "ul", "ol", "blockquote", "pre", "figure", "table",
    "hr", "div", "section", "article", "header", "footer", "li", "dl", "details",
)

/** Appends the blocks of [element]'s children; loose inline content is gathered into paragraphs. */
private fun appendBlocks(element: Element, into: ContainerNode) {
    var paragraph: Paragraph? = null
    fun flush() {
        paragraph?.let { appendParagraph(it, into) }
        paragraph = null
    }
    for (child in element.childNodes()) {
        if (child is Element && (child.tagName() in blockTags || isBlockImage(child) || child.hasClass("video-box"))) {
            flush()
            appendBlock(child, into)
        } else {
            val target = paragraph ?: Paragraph().also { paragraph = it }
            appendInline(child, target)
        }
    }
    flush()
}

/** Adds a paragraph unless it is empty; a paragraph of one formula becomes a display formula. */
private fun appendParagraph(paragraph: Paragraph, into: ContainerNode) {
    trimLineBreaks(paragraph)
    val content = paragraph.children.filterNot { it is Text && it.literal.isBlank() }
    if (content.isEmpty()) return
    val single = content.singleOrNull()
    if (single is InlineMath) {
        into.appendChild(MathBlock(single.literal.removeSuffix("\\\\").trim()))
    } else {
        into.appendChild(paragraph)
    }
}

private fun trimLineBreaks(paragraph: Paragraph) {
    while (paragraph.children.firstOrNull() is HardLineBreak) paragraph.children.removeAt(0)
    while (paragraph.children.lastOrNull() is HardLineBreak) paragraph.children.removeAt(paragraph.children.lastIndex)
}

private fun appendBlock(element: Element, into: ContainerNode) {
    when (val tag = element.tagName()) {
        "p" -> Paragraph().also { p ->
            element.childNodes().forEach { appendInline(it, p) }
            appendParagraph(p, into)
        }
        "h1", "h2", "h3", "h4", "h5", "h6" -> Heading(tag[1].digitToInt()).also { h ->
            element.childNodes().forEach { appendInline(it, h) }
            into.appendChild(h)
        }
        "ul", "ol" -> {
            val list = ListBlock(
                ordered = tag == "ol",
                startNumber = element.attr("start").toIntOrNull() ?: 1,
            )
            element.children().filter { it.tagName() == "li" }.forEach { li ->
                val item = ListItem()
                appendBlocks(li, item)
                list.appendChild(item)
            }
            into.appendChild(list)
        }
        "li" -> ListItem().also { item ->
            appendBlocks(element, item)
            into.appendChild(ListBlock(ordered = false).also { it.appendChild(item) })
        }
        "blockquote" -> BlockQuote().also { quote ->
            appendBlocks(element, quote)
            into.appendChild(quote)
        }
        "pre" -> into.appendChild(codeBlock(element))
        "figure" -> {
            val image = element.select("img").firstOrNull { imageUrl(it) != null }
            val url = image?.let { imageUrl(it) }
            if (url != null) {
                into.appendChild(
                    Figure(
                        imageUrl = url,
                        caption = element.selectFirst("figcaption")?.text().orEmpty(),
                        imageWidth = image.attr("data-rawwidth").toIntOrNull(),
                        imageHeight = image.attr("data-rawheight").toIntOrNull(),
                    ),
                )
            }
        }
        "img" -> {
            val tex = formulaTex(element)
            val url = imageUrl(element)
            when {
                tex != null -> into.appendChild(MathBlock(tex.removeSuffix("\\\\").trim()))
                url != null -> into.appendChild(
                    Figure(
                        imageUrl = url,
                        imageWidth = element.attr("data-rawwidth").toIntOrNull(),
                        imageHeight = element.attr("data-rawheight").toIntOrNull(),
                    ),
                )
            }
        }
        "table" -> into.appendChild(table(element))
        "a" -> into.appendChild(
            Figure(element.attr("data-poster"), element.text(), attributes = mapOf("videoId" to element.attr("data-lens-id"))),
        )
        "hr" -> into.appendChild(ThematicBreak())
        "div" -> {
            val pre = element.selectFirst("pre")
            if (element.hasClass("highlight") && pre != null) {
                into.appendChild(codeBlock(pre))
            } else {
                appendBlocks(element, into)
            }
        }
        else -> appendBlocks(element, into)
    }
}

/** A code block; the language comes from a `language-x` class on the code or pre element. */
private fun codeBlock(pre: Element): FencedCodeBlock {
    val code = pre.selectFirst("code") ?: pre
    val language = (code.classNames() + pre.classNames())
        .firstOrNull { it.startsWith("language-") }
        ?.removePrefix("language-")
        .orEmpty()
    return FencedCodeBlock(literal = code.wholeText(), language = language)
}

private fun table(element: Element): Table {
    val table = Table()
    element.select("tr").forEachIndexed { index, tr ->
        val cells = tr.children().filter { it.tagName() == "td" || it.tagName() == "th" }
        val isHeader = tr.parent()?.tagName() == "thead" ||
            (index == 0 && cells.isNotEmpty() && cells.all { it.tagName() == "th" })
        val row = TableRow(isHeader = isHeader)
        cells.forEach { td ->
            val alignment = when (td.attr("align").ifEmpty { td.attr("style").substringAfter("text-align:", "").trim().trimEnd(';') }) {
                "left" -> TableAlignment.LEFT
                "center" -> TableAlignment.CENTER
                "right" -> TableAlignment.RIGHT
                else -> TableAlignment.NONE
            }
            val cell = TableCell(alignment)
            td.childNodes().forEach { appendInline(it, cell) }
            row.appendChild(cell)
        }
        table.appendChild(row)
    }
    return table
}

private fun appendInline(node: HtmlNode, into: ContainerNode) {
    if (node is TextNode) {
        val text = node.text()
        if (text.isNotEmpty()) into.appendChild(Text(text))
        return
    }
    if (node !is Element) return
    when (node.tagName()) {
        "br" -> into.appendChild(HardLineBreak())
        "b", "strong" -> into.appendChild(StrongEmphasis().also { appendInlineChildren(node, it) })
        "i", "em" -> into.appendChild(Emphasis().also { appendInlineChildren(node, it) })
        "s", "del", "strike" -> into.appendChild(Strikethrough().also { appendInlineChildren(node, it) })
        "code" -> into.appendChild(InlineCode(node.wholeText()))
        "a" -> {
            val link = Link(destination = node.attr("href"), title = node.attr("title").ifEmpty { null })
            appendInlineChildren(node, link)
            // A link card carries its title in an attribute and may have no text of its own.
            if (link.children.isEmpty()) {
                link.appendChild(Text(node.attr("data-text").ifEmpty { node.attr("href") }))
            }
            into.appendChild(link)
        }
        "img" -> {
            val tex = formulaTex(node)
            val url = imageUrl(node)
            when {
                tex != null -> into.appendChild(InlineMath(tex))
                url != null -> into.appendChild(
                    Image(
                        destination = url,
                        imageWidth = node.attr("data-rawwidth").toIntOrNull(),
                        imageHeight = node.attr("data-rawheight").toIntOrNull(),
                    ).also { image ->
                        node.attr("alt").takeIf { it.isNotEmpty() }?.let { image.appendChild(Text(it)) }
                    },
                )
            }
        }
        "span" -> {
            if (node.hasClass("ztext-math")) {
                into.appendChild(InlineMath(node.attr("data-tex").ifEmpty { node.text() }))
            } else if (node.hasAttr("data-segment-id")) {
                // A commented segment (see markCommentSegments): its data-* attributes name it.
                val attributes = node.attributes().filter { it.key.startsWith("data-") }
                    .associate { ZhihuJson.snakeCaseToCamelCase(it.key.removePrefix("data-").replace('-', '_')) to it.value }
                into.appendChild(
                    SegmentHighlight(node.attr("data-segment-id"), node.text(), attributes)
                        .also { appendInlineChildren(node, it) },
                )
            } else {
                appendInlineChildren(node, into)
            }
        }
        "sup" -> {
            // A reference mark shows its number.
            val numero = node.attr("data-numero")
            if (numero.isNotEmpty()) into.appendChild(Text("[$numero]")) else appendInlineChildren(node, into)
        }
        "noscript", "script", "style" -> Unit
        else -> appendInlineChildren(node, into)
    }
}

private fun appendInlineChildren(element: Element, into: ContainerNode) {
    element.childNodes().forEach { appendInline(it, into) }
}

/** The TeX of a formula image (`eeimg`), from its alt text or the `tex` query of its URL. */
private fun formulaTex(img: Element): String? {
    if (!img.hasAttr("eeimg")) return null
    val alt = img.attr("alt")
    if (alt.isNotEmpty()) return alt
    val tex = img.attr("src").substringAfter("tex=", "").substringBefore('&')
    return tex.takeIf { it.isNotEmpty() }?.let { java.net.URLDecoder.decode(it, "UTF-8") }
}

/** A display formula image that stands as a block of its own. */
private fun isBlockImage(element: Element): Boolean =
    element.tagName() == "img" && formulaTex(element)?.trimEnd()?.endsWith("\\\\") == true

/** The full-size URL of an image: the lazy-load originals first, never a data: placeholder. */
private fun imageUrl(img: Element): String? =
    listOf("data-original", "data-actualsrc", "src")
        .map { img.attr(it) }
        .firstOrNull { it.isNotEmpty() && !it.startsWith("data:") }

/** Gives every node a hash of its type and text, so a changed block redraws. */
internal fun stampContentHashes(node: Node): Long {
    var hash = node::class.simpleName.hashCode().toLong()
    hash = 31 * hash + when (node) {
        is com.hrm.markdown.parser.ast.LeafNode -> node.literal.hashCode()
        is Link -> node.destination.hashCode()
        is Image -> node.destination.hashCode()
        is Figure -> (node.imageUrl + node.caption).hashCode()
        else -> 0
    }
    if (node is ContainerNode) node.children.forEach { hash = 31 * hash + stampContentHashes(it) }
    node.contentHash = hash
    return hash
}

/** Every image URL of [document] in reading order, once each, for the image gallery. */
fun previewImageUrls(document: Document): List<String> {
    val urls = LinkedHashSet<String>()
    fun visit(node: Node) {
        when (node) {
            is Image -> urls.add(node.destination)
            is Figure -> if ("videoId" !in node.attributes) urls.add(node.imageUrl)
            is ContainerNode -> node.children.forEach { visit(it) }
            else -> Unit
        }
    }
    visit(document)
    return urls.toList()
}
