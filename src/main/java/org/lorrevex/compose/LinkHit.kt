package org.lorrevex.compose

import androidx.compose.ui.text.LinkAnnotation

/** A link span with its range: either a compose-native annotation ([LinkAnnotation]) or a legacy string-annotation URL. */
internal data class LinkHit(
    val link: LinkAnnotation? = null,
    val legacyUrl: String? = null,
    val start: Int,
    val end: Int,
)
