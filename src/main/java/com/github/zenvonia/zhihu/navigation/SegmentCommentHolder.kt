/*
 * Serializable navigation destination carrying content and segment identifiers, the segment text,
 * its paragraph id, and start and end offsets.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data class SegmentCommentHolder(
    val contentId: String,
    val contentType: String,
    val segmentId: String,
    val segmentContent: String,
    val paragraphId: String,
    val startOffset: Int,
    val endOffset: Int,
) : NavDestination
