/*
 * Lists the four actions offered for an image inside a comment.
 */
package com.github.zenvonia.zhihu.ui

enum class CommentImageMenuAction {
    Open,
    OpenInBrowser,
    Save,
    Share,
}
