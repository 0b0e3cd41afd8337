package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

/**
 * A commented segment of a paragraph: characters [startOffset, endOffset) of its text.
 */
@Serializable
data class SegmentInfoMark(
    val segmentId: String,
    val startOffset: Int,
    val endOffset: Int,
    val commentCount: Int = 0,
)
