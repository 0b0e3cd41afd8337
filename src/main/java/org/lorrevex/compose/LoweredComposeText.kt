package org.lorrevex.compose

import androidx.compose.ui.text.AnnotatedString
import org.lorrevex.core.ParagraphStyle

/** The compose-engine lowering of text: the [AnnotatedString], its [CjkTextStyle] and the [ParagraphStyle]. */
public data class LoweredComposeText(
    val text: AnnotatedString,
    val textStyle: CjkTextStyle,
    val paragraphStyle: ParagraphStyle,
)
