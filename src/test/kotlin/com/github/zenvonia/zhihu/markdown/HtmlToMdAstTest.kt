/*
 * Checks the tree htmlToMdAst builds from the site's answer HTML: headings, emphasis, quotes,
 * lists, links and link cards, figures, code, tables, formulas and reference footnotes. Every test
 * reaches into the nodes by index and type, so any change to the node order the converter produces
 * breaks these assertions.
 */
package com.github.zenvonia.zhihu.markdown

import com.hrm.markdown.parser.ast.BlockQuote
import com.hrm.markdown.parser.ast.ContainerNode
import com.hrm.markdown.parser.ast.FencedCodeBlock
import com.hrm.markdown.parser.ast.Figure
import com.hrm.markdown.parser.ast.FootnoteDefinition
import com.hrm.markdown.parser.ast.Heading
import com.hrm.markdown.parser.ast.Image
import com.hrm.markdown.parser.ast.InlineMath
import com.hrm.markdown.parser.ast.LeafNode
import com.hrm.markdown.parser.ast.Link
import com.hrm.markdown.parser.ast.ListBlock
import com.hrm.markdown.parser.ast.MathBlock
import com.hrm.markdown.parser.ast.Node
import com.hrm.markdown.parser.ast.Paragraph
import com.hrm.markdown.parser.ast.StrongEmphasis
import com.hrm.markdown.parser.ast.Table
import com.hrm.markdown.parser.ast.TableCell
import com.hrm.markdown.parser.ast.TableRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HtmlToMdAstTest {
    /**
     * Joins the literals of all leaves depth-first; a node that is neither leaf nor container
     * contributes an empty string.
     */
    private fun text(node: Node): String = when (node) {
        is LeafNode -> node.literal
        is ContainerNode -> node.children.joinToString("") { text(it) }
        else -> ""
    }

    @Test
    fun headingsParagraphsAndQuotes() {
        val doc = htmlToMdAst("<h2>标题</h2><p>一段<b>加粗</b>文字</p><blockquote>引用</blockquote>")
        // Destructuring takes the first three top-level nodes, so the heading, paragraph and quote
        // must appear in that order.
        val (heading, paragraph, quote) = doc.children
        assertEquals(2, (heading as Heading).level)
        assertEquals("标题", text(heading))
        // Child 0 is the text "一段", which puts the bold run at index 1.
        assertTrue((paragraph as Paragraph).children[1] is StrongEmphasis)
        assertEquals("一段加粗文字", text(paragraph))
        assertEquals("引用", text((quote as BlockQuote).children.single()))
    }

    @Test
    fun listsKeepOrderAndStart() {
        val doc = htmlToMdAst("<ol start=\"3\"><li>甲</li><li>乙</li></ol><ul><li>丙</li></ul>")
        val ordered = doc.children[0] as ListBlock
        assertTrue(ordered.ordered)
        // The start attribute becomes startNumber, so the items count from 3.
        assertEquals(3, ordered.startNumber)
        assertEquals(listOf("甲", "乙"), ordered.children.map { text(it) })
        assertEquals(false, (doc.children[1] as ListBlock).ordered)
    }

    @Test
    fun linksAndLinkCards() {
        val doc = htmlToMdAst(
            "<p>见<a href=\"https://www.zhihu.com/question/1\">问题</a></p>" +
                "<a href=\"https://example.com\" data-draft-type=\"link-card\" data-text=\"卡片\"></a>",
        )
        val link = (doc.children[0] as Paragraph).children[1] as Link
        assertEquals("https://www.zhihu.com/question/1", link.destination)
        assertEquals("问题", text(link))
        // A link card with no text of its own becomes a paragraph holding one link, whose text
        // comes from data-text.
        val card = (doc.children[1] as Paragraph).children.single() as Link
        assertEquals("卡片", text(card))
    }

    @Test
    fun imagesUseTheOriginalUrl() {
        val doc = htmlToMdAst(
            "<figure><noscript><img src=\"https://pic1/a.jpg\"></noscript>" +
                "<img src=\"data:image/svg+xml;utf8,x\" data-original=\"https://pic1/a_r.jpg\" " +
                "data-rawwidth=\"800\" data-rawheight=\"600\"><figcaption>图注</figcaption></figure>" +
                "<p>行内<img src=\"https://pic2/b.png\" alt=\"图\"></p>",
        )
        val figure = doc.children[0] as Figure
        // The figure takes the noscript img's src and ignores the data: placeholder and its
        // data-original.
        assertEquals("https://pic1/a.jpg", figure.imageUrl)
        assertEquals("图注", figure.caption)
        val image = (doc.children[1] as Paragraph).children[1] as Image
        assertEquals("https://pic2/b.png", image.destination)
        // Preview URLs follow document order, the figure first and then the inline picture.
        assertEquals(listOf("https://pic1/a.jpg", "https://pic2/b.png"), previewImageUrls(doc))
    }

    @Test
    fun codeBlocksKeepTextAndLanguage() {
        val doc = htmlToMdAst(
            "<div class=\"highlight\"><pre><code class=\"language-kotlin\">val a = 1\n  val b = 2</code></pre></div>",
        )
        val code = doc.children.single() as FencedCodeBlock
        assertEquals("kotlin", code.language)
        // The newline and the two leading spaces survive inside the code block.
        assertEquals("val a = 1\n  val b = 2", code.literal)
    }

    @Test
    fun tablesHaveAHeaderRow() {
        val doc = htmlToMdAst(
            "<table><tbody><tr><th>名</th><th>值</th></tr><tr><td>a</td><td>1</td></tr></tbody></table>",
        )
        val rows = (doc.children.single() as Table).children.map { it as TableRow }
        // Only the row of th cells counts as a header.
        assertEquals(listOf(true, false), rows.map { it.isHeader })
        assertEquals(listOf("a", "1"), rows[1].children.map { text(it as TableCell) })
    }

    @Test
    fun formulasInlineAndDisplay() {
        val doc = htmlToMdAst(
            "<p>设<img src=\"https://www.zhihu.com/equation?tex=x%5E2\" alt=\"x^2\" eeimg=\"1\">为</p>" +
                "<p><img src=\"https://www.zhihu.com/equation?tex=E%3Dmc%5E2\" alt=\"E=mc^2\" eeimg=\"1\"></p>" +
                "<p><span class=\"ztext-math\" data-eeimg=\"1\" data-tex=\"\\alpha\">\\alpha</span>角</p>",
        )
        // An equation image inside text becomes InlineMath, one that is alone in its paragraph
        // becomes a MathBlock, and a ztext-math span becomes InlineMath from its data-tex.
        assertEquals("x^2", ((doc.children[0] as Paragraph).children[1] as InlineMath).literal)
        assertEquals("E=mc^2", (doc.children[1] as MathBlock).literal)
        assertEquals("\\alpha", ((doc.children[2] as Paragraph).children[0] as InlineMath).literal)
    }

    @Test
    fun referencesBecomeFootnotes() {
        val doc = htmlToMdAst(
            "<p>据说<sup data-text=\"出处\" data-url=\"https://example.com/a\" " +
                "data-draft-type=\"reference\" data-numero=\"1\">[1]</sup></p>",
        )
        // The sup keeps its "[1]" in the text, and a FootnoteDefinition labelled from data-numero
        // is appended after the paragraph.
        assertEquals("据说[1]", text(doc.children[0]))
        val footnote = doc.children[1] as FootnoteDefinition
        assertEquals("1", footnote.label)
        // The footnote's text is data-text, a space, then data-url.
        assertEquals("出处 https://example.com/a", text(footnote))
    }
}
