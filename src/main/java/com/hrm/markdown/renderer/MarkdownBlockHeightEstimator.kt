/*
 * Exposes estimateMarkdownBlockHeightDp as a singleton function object taking a node, width in dp
 * and theme.
 */
package com.hrm.markdown.renderer

import com.hrm.markdown.parser.ast.Node

internal object MarkdownBlockHeightEstimator : (Node, Float, MarkdownTheme) -> Float {
    override fun invoke(node: Node, widthDp: Float, theme: MarkdownTheme): Float =
        estimateMarkdownBlockHeightDp(node, widthDp, theme)
}
