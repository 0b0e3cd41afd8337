package com.hrm.markdown.renderer.block

/**
 * 标题信息。
 *
 * @property text 纯文本内容
 * @property level 标题级别
 * @property id 标题 ID，可能为 null
 */
internal data class HeadingInfo(
    val text: String,
    val level: Int,
    val id: String?
)
