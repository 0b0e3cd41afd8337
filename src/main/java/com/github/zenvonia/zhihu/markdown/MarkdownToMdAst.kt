package com.github.zenvonia.zhihu.markdown

import com.hrm.markdown.parser.ast.BlockQuote
import com.hrm.markdown.parser.ast.ContainerNode
import com.hrm.markdown.parser.ast.Document
import com.hrm.markdown.parser.ast.Emphasis
import com.hrm.markdown.parser.ast.FencedCodeBlock
import com.hrm.markdown.parser.ast.Heading
import com.hrm.markdown.parser.ast.Image
import com.hrm.markdown.parser.ast.InlineCode
import com.hrm.markdown.parser.ast.InlineMath
import com.hrm.markdown.parser.ast.Link
import com.hrm.markdown.parser.ast.ListBlock
import com.hrm.markdown.parser.ast.ListItem
import com.hrm.markdown.parser.ast.MathBlock
import com.hrm.markdown.parser.ast.Paragraph
import com.hrm.markdown.parser.ast.SoftLineBreak
import com.hrm.markdown.parser.ast.Strikethrough
import com.hrm.markdown.parser.ast.StrongEmphasis
import com.hrm.markdown.parser.ast.Text
import com.hrm.markdown.parser.ast.ThematicBreak

/**
 * Parses markdown text into the same tree as [htmlToMdAst]: ATX headings, fenced code, `$$`
 * formulas, quotes, flat lists, rules and paragraphs, with emphasis, code, links, images and
 * `$` formulas inline.
 */
fun markdownToMdAst(markdown: String): Document {
    val document = Document()
    appendMarkdownBlocks(markdown.replace("\r\n", "\n").split('\n'), document)
    stampContentHashes(document)
    return document
}

private val headingRegex = Regex("^(#{1,6})\\s+(.*?)\\s*#*\\s*$")
private val bulletRegex = Regex("^\\s{0,3}[-*+]\\s+(.*)$")
private val orderedRegex = Regex("^\\s{0,3}(\\d{1,9})[.)]\\s+(.*)$")
private val ruleRegex = Regex("^\\s{0,3}([-*_])(\\s*\\1){2,}\\s*$")

private fun appendMarkdownBlocks(lines: List<String>, into: ContainerNode) {
    var i = 0
    val paragraph = mutableListOf<String>()
    fun flush() {
        if (paragraph.isNotEmpty()) {
            into.appendChild(Paragraph().also { appendMarkdownInlines(paragraph.joinToString("\n"), it) })
            paragraph.clear()
        }
    }
    while (i < lines.size) {
        val line = lines[i]
        val trimmed = line.trim()
        when {
            trimmed.isEmpty() -> flush()
            trimmed.startsWith("```") || trimmed.startsWith("~~~") -> {
                flush()
                val fence = trimmed.take(3)
                val body = mutableListOf<String>()
                i++
                while (i < lines.size && !lines[i].trim().startsWith(fence)) body.add(lines[i++])
                into.appendChild(FencedCodeBlock(body.joinToString("\n"), trimmed.drop(3).trim()))
            }
            trimmed.startsWith("$$") -> {
                flush()
                val rest = trimmed.removePrefix("$$")
                if (rest.endsWith("$$")) {
                    into.appendChild(MathBlock(rest.removeSuffix("$$").trim()))
                } else {
                    val body = mutableListOf(rest)
                    i++
                    while (i < lines.size && !lines[i].trim().endsWith("$$")) body.add(lines[i++])
                    if (i < lines.size) body.add(lines[i].trim().removeSuffix("$$"))
                    into.appendChild(MathBlock(body.joinToString("\n").trim()))
                }
            }
            headingRegex.matches(trimmed) -> {
                flush()
                val match = headingRegex.find(trimmed)!!
                into.appendChild(Heading(match.groupValues[1].length).also { appendMarkdownInlines(match.groupValues[2], it) })
            }
            ruleRegex.matches(line) -> {
                flush()
                into.appendChild(ThematicBreak())
            }
            trimmed.startsWith(">") -> {
                flush()
                val quoted = mutableListOf<String>()
                while (i < lines.size && lines[i].trim().startsWith(">")) {
                    quoted.add(lines[i++].trim().removePrefix(">").removePrefix(" "))
                }
                i--
                into.appendChild(BlockQuote().also { appendMarkdownBlocks(quoted, it) })
            }
            bulletRegex.matches(line) || orderedRegex.matches(line) -> {
                flush()
                val ordered = orderedRegex.matches(line)
                val regex = if (ordered) orderedRegex else bulletRegex
                val list = ListBlock(
                    ordered = ordered,
                    startNumber = if (ordered) orderedRegex.find(line)!!.groupValues[1].toInt() else 1,
                )
                while (i < lines.size && regex.matches(lines[i])) {
                    val text = regex.find(lines[i])!!.groupValues.last()
                    val item = ListItem()
                    item.appendChild(Paragraph().also { appendMarkdownInlines(text, it) })
                    list.appendChild(item)
                    i++
                }
                i--
                into.appendChild(list)
            }
            else -> paragraph.add(trimmed)
        }
        i++
    }
    flush()
}

private val inlineRegex = Regex(
    "!\\[([^\\]]*)]\\(([^)\\s]+)[^)]*\\)" + // image
        "|\\[([^\\]]+)]\\(([^)\\s]+)[^)]*\\)" + // link
        "|`([^`]+)`" + // code
        "|\\$([^$\\n]+)\\$" + // formula
        "|\\*\\*(.+?)\\*\\*|__(.+?)__" + // strong
        "|~~(.+?)~~" + // strikethrough
        "|\\*([^*]+)\\*|_([^_]+)_" + // emphasis
        "|\\n", // line break
)

private fun appendMarkdownInlines(text: String, into: ContainerNode) {
    var last = 0
    for (match in inlineRegex.findAll(text)) {
        if (match.range.first > last) into.appendChild(Text(text.substring(last, match.range.first)))
        val groups = match.groupValues
        when {
            groups[2].isNotEmpty() -> into.appendChild(Image(groups[2]).also { if (groups[1].isNotEmpty()) it.appendChild(Text(groups[1])) })
            groups[4].isNotEmpty() -> into.appendChild(Link(groups[4]).also { appendMarkdownInlines(groups[3], it) })
            groups[5].isNotEmpty() -> into.appendChild(InlineCode(groups[5]))
            groups[6].isNotEmpty() -> into.appendChild(InlineMath(groups[6]))
            groups[7].isNotEmpty() || groups[8].isNotEmpty() ->
                into.appendChild(StrongEmphasis().also { appendMarkdownInlines(groups[7] + groups[8], it) })
            groups[9].isNotEmpty() -> into.appendChild(Strikethrough().also { appendMarkdownInlines(groups[9], it) })
            groups[10].isNotEmpty() || groups[11].isNotEmpty() ->
                into.appendChild(Emphasis().also { appendMarkdownInlines(groups[10] + groups[11], it) })
            else -> into.appendChild(SoftLineBreak())
        }
        last = match.range.last + 1
    }
    if (last < text.length) into.appendChild(Text(text.substring(last)))
}
