/*
 * Flattens a formula node tree into text for screen readers, joining the children of documents and
 * links with single spaces.
 */
package com.hrm.latex.parser.visitor

import com.hrm.latex.parser.model.LatexNode

/** Describes a formula for screen readers. */
object AccessibilityVisitor {
    fun describe(node: LatexNode): String = when (node) {
        is LatexNode.Document -> node.children.joinToString(" ") { describe(it) }
        is LatexNode.Text -> node.text
        is LatexNode.Hyperlink -> node.children.joinToString(" ") { describe(it) }
    }
}
