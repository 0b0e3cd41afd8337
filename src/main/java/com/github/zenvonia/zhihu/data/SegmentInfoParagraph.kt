/*
 * Serializable paragraph record holding a pid, its text and its marks.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

/**
 * Marks default to empty, so decoded input may leave them out.
 */
@Serializable
data class SegmentInfoParagraph(
    val pid: String,
    val text: String,
    val marks: List<SegmentInfoMark> = emptyList(),
)
