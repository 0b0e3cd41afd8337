/*
 * Renders a figure node as a full-width, horizontally centred column, with the image on top and an
 * optional caption below it. The image is drawn by the renderer from LocalImageRenderer when one
 * is present, or by DefaultMarkdownImage otherwise. The caption's look comes from
 * LocalMarkdownTheme.
 */
package com.hrm.markdown.renderer.block

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.hrm.markdown.parser.ast.Figure
import com.hrm.markdown.renderer.MarkdownImageData
import com.hrm.markdown.renderer.LocalImageRenderer
import com.hrm.markdown.renderer.DefaultMarkdownImage
import com.hrm.markdown.renderer.LocalMarkdownTheme

@Composable
fun FigureRenderer(
    node: Figure,
    modifier: Modifier = Modifier,
) {
    val theme = LocalMarkdownTheme.current
    val imageRenderer = LocalImageRenderer.current

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The caption fills both altText and title, so an empty caption leaves both empty.
        val data = MarkdownImageData(
            url = node.imageUrl,
            altText = node.caption,
            title = node.caption,
            width = node.imageWidth,
            height = node.imageHeight,
            attributes = node.attributes
        )
        // When LocalImageRenderer yields null, the built-in DefaultMarkdownImage draws the image
        // instead.
        if (imageRenderer != null) {
            // A fresh Modifier is passed, so the column's modifier does not reach the image.
            imageRenderer(data, Modifier)
        } else {
            DefaultMarkdownImage(data = data)
        }

        // An empty caption is skipped, so no padded blank line appears under the image.
        if (node.caption.isNotEmpty()) {
            // The caption text is sized at 0.875 of the body font size, so 16sp becomes 14sp.
            BasicText(
                text = node.caption,
                modifier = Modifier.padding(start = 16.dp, top = 4.dp, end = 16.dp),
                style = theme.bodyStyle.copy(
                    color = theme.blockQuoteTextColor,
                    fontSize = theme.bodyStyle.fontSize * 0.875f,
                    fontStyle = FontStyle.Italic,
                    textAlign = TextAlign.Center
                )
            )
        }
    }
}
