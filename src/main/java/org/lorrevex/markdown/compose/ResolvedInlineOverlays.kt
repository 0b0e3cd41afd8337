package org.lorrevex.markdown.compose

import androidx.compose.ui.graphics.Color

/** A background painted behind [start, endExclusive) of a text block. */
internal data class ResolvedInlineBackground(val start: Int, val endExclusive: Int, val color: Color)

/** A decoration drawn under [start, endExclusive) of a text block. */
internal data class ResolvedInlineDecoration(
    val start: Int,
    val endExclusive: Int,
    val decoration: MarkdownInlineDecoration,
)

/** A tappable range of a text block and what a tap does. */
internal data class ResolvedInlineInteraction(val start: Int, val endExclusive: Int, val onClick: () -> Unit)
