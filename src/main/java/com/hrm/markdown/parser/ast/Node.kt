package com.hrm.markdown.parser.ast

import com.hrm.markdown.parser.LineRange

/**
 * Base of the markdown tree. [contentHash] changes when the node's content changes, and
 * [stableKey] stays the same for the node's lifetime.
 */
abstract class Node {
    var parent: ContainerNode? = null
    var lineRange: LineRange = LineRange(0, 0)
    var contentHash: Long = 0L

    val stableKey: Any get() = System.identityHashCode(this)
}

/** A node with child nodes. */
abstract class ContainerNode : Node() {
    val children: MutableList<Node> = mutableListOf()

    fun appendChild(child: Node) {
        child.parent = this
        children.add(child)
    }

    fun childCount(): Int = children.size
}

/** A node holding text only. */
abstract class LeafNode(open val literal: String) : Node()

/** The root of a parsed document. */
class Document : ContainerNode()

// ---- blocks ----

class Paragraph : ContainerNode()

class Heading(val level: Int) : ContainerNode()

class SetextHeading(val level: Int) : ContainerNode()

class BlockQuote : ContainerNode()

class ListBlock(
    val ordered: Boolean,
    val startNumber: Int = 1,
    val tight: Boolean = true,
) : ContainerNode()

class ListItem(
    val taskListItem: Boolean = false,
    val checked: Boolean = false,
) : ContainerNode()

class FencedCodeBlock(override val literal: String, val language: String = "") : LeafNode(literal)

class MathBlock(override val literal: String) : LeafNode(literal)

class HtmlBlock(override val literal: String) : LeafNode(literal)

class ThematicBreak : Node()

class BlankLine : Node()

/** A standalone image with an optional caption. */
class Figure(
    val imageUrl: String,
    val caption: String = "",
    val imageWidth: Int? = null,
    val imageHeight: Int? = null,
    val attributes: Map<String, String> = emptyMap(),
) : Node()

enum class TableAlignment { NONE, LEFT, CENTER, RIGHT }

class Table : ContainerNode()

class TableRow(val isHeader: Boolean = false) : ContainerNode()

class TableCell(val alignment: TableAlignment = TableAlignment.NONE) : ContainerNode()

// ---- inlines ----

class Text(override val literal: String) : LeafNode(literal)

class SoftLineBreak : Node()

class HardLineBreak : Node()

class Emphasis : ContainerNode()

class StrongEmphasis : ContainerNode()

class Strikethrough : ContainerNode()

class InlineCode(override val literal: String) : LeafNode(literal)

class InlineMath(override val literal: String) : LeafNode(literal)

class Link(val destination: String, val title: String? = null) : ContainerNode()

/** An inline image; its children are the alt text. */
class Image(
    val destination: String,
    val title: String? = null,
    val imageWidth: Int? = null,
    val imageHeight: Int? = null,
    val attributes: Map<String, String> = emptyMap(),
) : ContainerNode()

/**
 * Text marked for segment comments; [interactionKey] identifies it for taps and [attributes]
 * carry what the app needs to open its comments.
 */
class SegmentHighlight(
    val interactionKey: String,
    val text: String,
    val attributes: Map<String, String> = emptyMap(),
) : ContainerNode()

/** A `{% tagName args %}` directive with block content. */
class DirectiveBlock(
    val tagName: String,
    val args: Map<String, String> = emptyMap(),
) : ContainerNode()

/** A group of tabs; its children are [TabItem]s. */
class TabBlock : ContainerNode()

/** One tab of a [TabBlock], with its [title] and block content. */
class TabItem(val title: String) : ContainerNode()

/** A definition list: [DefinitionTerm]s each followed by [DefinitionDescription]s. */
class DefinitionList : ContainerNode()

/** The inline text of a defined term. */
class DefinitionTerm : ContainerNode()

/** The block content describing a term. */
class DefinitionDescription : ContainerNode()

/** The text of footnote [label], numbered [index] in reading order. */
class FootnoteDefinition(val label: String, val index: Int) : ContainerNode()

/** Inline text hidden until tapped. */
class Spoiler : ContainerNode()
