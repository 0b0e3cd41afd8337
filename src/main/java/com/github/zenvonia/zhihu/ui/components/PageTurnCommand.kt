/*
 * Four page-turn commands that the dispatcher forwards to a registered target.
 */
package com.github.zenvonia.zhihu.ui.components

enum class PageTurnCommand {
    PageUp,
    PageDown,
    JumpToTop,
    JumpToBottom,
}
