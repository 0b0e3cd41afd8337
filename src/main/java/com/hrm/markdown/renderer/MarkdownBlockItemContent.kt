/*
 * Draws one lazy-list item by looking up the node at the given index and passing it to
 * BlockRenderer.
 */
package com.hrm.markdown.renderer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.hrm.markdown.parser.ast.Node
import com.hrm.markdown.renderer.block.BlockRenderer
import com.hrm.markdown.renderer.block.blockRenderRevision

internal class MarkdownBlockItemContent(
    private val items: List<Node>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val node = items[index]
        BlockRenderer(node, blockRenderRevision(node))
    }
}
