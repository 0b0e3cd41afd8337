/*
 * Shows one emoji as a single inline-content run at 28 sp, so the matching entry in
 * emojiInlineContent draws it rather than plain text.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.sp

@Composable
internal fun EmojiInlineText(
    emoji: CommentEmoji,
    emojiInlineContent: Map<String, InlineTextContent>,
) {
    // The annotated emoji text is kept until the emoji changes
    val text = remember(emoji) {
        buildAnnotatedString {
            // The inline key selects the map entry, and the placeholder is the alternate text that
            // the inline content stands in for.
            appendInlineContent(
                emoji.inlineKey,
                emoji.placeholder,
            )
        }
    }
    Text(
        text = text,
        fontSize = 28.sp,
        inlineContent = emojiInlineContent,
    )
}
