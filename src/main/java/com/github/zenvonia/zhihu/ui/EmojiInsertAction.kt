/*
 * Click handler that writes an emoji's placeholder into the comment field, stores the result in
 * the shared field state, then reports the new text.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.github.zenvonia.zhihu.ui.components.replaceSelection

internal class EmojiInsertAction(
    private val emoji: CommentEmoji,
    private val onCommentInputChange: (String) -> Unit,
    private val commentFieldValue: MutableState<TextFieldValue>,
) : Function0<Unit> {
    override fun invoke() {
        val updated =
            replaceSelection(
                value = commentFieldValue.value,
                insertedText = emoji.placeholder,
                cursorOffset = emoji.placeholder.length,
            )
        // The state is written before the callback, so both hold the same text.
        commentFieldValue.value = updated
        onCommentInputChange(updated.text)
    }
}
