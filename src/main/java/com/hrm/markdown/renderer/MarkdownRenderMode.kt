/*
 * Chooses one of three block layouts from the selection, scroll and streaming flags, checked in a
 * fixed priority order.
 */
package com.hrm.markdown.renderer

internal enum class MarkdownRenderMode {
    SelectableColumn,
    StaticColumn,
    LazyColumn,
}

/**
 * 流式消息始终保持静态渲染；非流式时选择优先于滚动，
 * 仅在可滚动时使用懒加载列。
 */
internal fun resolveMarkdownRenderMode(
    enableSelection: Boolean,
    enableScroll: Boolean,
    isStreaming: Boolean,
): MarkdownRenderMode =
    when {
        isStreaming -> MarkdownRenderMode.StaticColumn
        // For example, with selection and scroll both true and not streaming, this branch returns
        // SelectableColumn.
        enableSelection -> MarkdownRenderMode.SelectableColumn
        enableScroll -> MarkdownRenderMode.LazyColumn
        else -> MarkdownRenderMode.StaticColumn
    }
