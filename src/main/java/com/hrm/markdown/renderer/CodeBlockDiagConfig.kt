package com.hrm.markdown.renderer

/**
 * 代码块透明滚动层（diag）的运行时配置开关。
 *
 * @property usePlaceholder    为 true 时，透明层改用空白 Box，不渲染代码文字。
 * @property disableSelectionLayer 为 true 完全禁用透明层，退回旧路径。
 * @property useFixedHeight    为 true 时，使用与代码块可见区域等高的固定 Box 替换透明层。
 */
data class CodeBlockDiagConfig(
    val usePlaceholder: Boolean = false,
    val disableSelectionLayer: Boolean = false,
    val useFixedHeight: Boolean = false
)
