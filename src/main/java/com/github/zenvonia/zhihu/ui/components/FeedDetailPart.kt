package com.github.zenvonia.zhihu.ui.components

/**
 * A feed detail to show, whose kind may be null and whose description defaults to the text.
 */
data class FeedDetailPart(
    val kind: FeedDetailKind?,
    val text: String,
    val description: String = text,
)
