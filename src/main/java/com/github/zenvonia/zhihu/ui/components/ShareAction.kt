/*
 * The share operations a user can choose for a piece of content.
 */
package com.github.zenvonia.zhihu.ui.components

enum class ShareAction {
    Share,
    DirectShare,
    CopyLink,
}
