package org.lorrevex.markdown.compose

import org.lorrevex.core.LayoutResult

/**
 * One prose block's layout result plus its prepared inline-math content.
 */
data class MarkdownPrecomputedLayout(
    val layout: LayoutResult,
    val preparedInlineMath: Map<Int, MarkdownInlineContent>,
)
