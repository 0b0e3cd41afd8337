package com.hrm.markdown.renderer.block

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset

import com.hrm.markdown.parser.ast.BlockQuote
import com.hrm.markdown.renderer.LocalMarkdownTheme
import com.hrm.markdown.renderer.MarkdownBlockChildren

/**
 * Renders a block quote with left border.
 * 
 * Uses drawBehind to draw the left border.
 */
@Composable
public fun BlockQuoteRenderer(
    node: BlockQuote,
    modifier: Modifier = Modifier,
) {
    val theme = LocalMarkdownTheme.current
    
    // Theme values captured by the drawBehind lambda
    val blockQuoteBorderColor = theme.blockQuoteBorderColor
    val blockQuoteBorderWidth = theme.blockQuoteBorderWidth
    val blockQuotePadding = theme.blockQuotePadding
    
    // drawBehind sits before padding, so it draws across the full box height, and the start
    // padding adds the border width to keep content clear of the stripe.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .drawBehind {
                // Converted here because the draw scope supplies the current density.
                val borderWidth = blockQuoteBorderWidth.toPx()
                // A stroke is centred on its path, so placing it at half the width keeps it inside
                // the box: a 4px border drawn at x=2 covers 0 to 4px.
                drawLine(
                    color = blockQuoteBorderColor,
                    start = Offset(borderWidth / 2, 0f),
                    end = Offset(borderWidth / 2, size.height),
                    strokeWidth = borderWidth
                )
            }
            .padding(start = blockQuotePadding + blockQuoteBorderWidth)
    ) {
        // Dispatch each child block to the renderer for its type
        // (Paragraph, CodeBlock, Heading, etc.).
        MarkdownBlockChildren(node)
    }
}
