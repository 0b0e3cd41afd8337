/*
 * Function object that maps an emoji to its placeholder text.
 */
package com.github.zenvonia.zhihu.ui

internal object EmojiPlaceholderGetter : Function1<CommentEmoji, String> {
    override fun invoke(emoji: CommentEmoji): String = emoji.placeholder
}
