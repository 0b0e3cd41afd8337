package com.hrm.markdown.renderer

import androidx.compose.runtime.Composable
import com.hrm.markdown.parser.ast.Node
import com.hrm.markdown.renderer.block.BlockRenderer
import com.hrm.markdown.renderer.block.blockRenderRevision

/** Renders one block node per item; the item index is not used. */
internal val DefaultBlockItemContent: @Composable (Int, Node) -> Unit = { _, node ->
    BlockRenderer(node, blockRenderRevision(node))
}
