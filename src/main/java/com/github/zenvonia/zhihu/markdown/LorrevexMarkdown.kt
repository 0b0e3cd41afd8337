package com.github.zenvonia.zhihu.markdown

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import com.hrm.markdown.parser.ast.Document

/**
 * Whether the Lorrevex renderer can draw rich text in this build. It cannot yet, so
 * [RenderMarkdown] always uses the built-in renderer.
 */
fun isLorrevexMarkdownRendererAvailable(): Boolean = false

/**
 * Draws [document] with the Lorrevex renderer. Not reached while
 * [isLorrevexMarkdownRendererAvailable] is false, so it draws nothing.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun PlatformLorrevexMarkdown(
    document: Document,
    sourceMarkdown: String?,
    imageUrls: List<String>,
    scrollState: ScrollState,
    selectable: Boolean,
    enableScroll: Boolean,
    fontScale: Float,
    lineHeightScale: Float,
    blockSpacingScale: Float,
    mathFontName: String?,
    onLinkClick: (String) -> Unit,
    header: (@Composable () -> Unit)?,
    footer: (@Composable () -> Unit)?,
) {
}
