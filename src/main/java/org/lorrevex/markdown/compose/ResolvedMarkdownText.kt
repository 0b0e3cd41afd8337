/*
 * Bundles the annotated string with the inline content map keyed by string and the inline objects,
 * backgrounds, decorations and interactions resolved against that same text.
 */
package org.lorrevex.markdown.compose

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.ui.text.AnnotatedString

internal data class ResolvedMarkdownText(
    val annotated: AnnotatedString,
    val inlineContent: Map<String, InlineTextContent>,
    val lorrevexInlineObjects: List<ResolvedLorrevexInlineObject>,
    val backgrounds: List<ResolvedInlineBackground>,
    val decorations: List<ResolvedInlineDecoration>,
    val interactions: List<ResolvedInlineInteraction>,
)
