/*
 * Tells whether a block targets the content's author or the question's author.
 */
package com.github.zenvonia.zhihu.ui.components

enum class FeedAuthorBlockType {
    CONTENT_AUTHOR,
    QUESTION_AUTHOR,
}
