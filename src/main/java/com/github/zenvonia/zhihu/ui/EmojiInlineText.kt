package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.sp

/**
 * Shows one emoji at 28 sp through the inline content registered under its key.
 */
internal class EmojiInlineText(
    private val emoji: CommentEmoji,
    private val emojiInlineContent: Map<String, InlineTextContent>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int): Unit = run {
        // Skips when the flags report no change and no forced recomposition.
        if (p1.shouldExecute((p2 and 0b0011) != 0b0010, p2 and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    382069331,
                    p2,
                    -1,
                    "com.github.zenvonia.zhihu.ui.CommentScreen.<anonymous>.<anonymous>." +
                        "<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>." +
                        "<anonymous>.<anonymous> (CommentScreen.kt:1210)",
                )
            }
            val emojiInlineContent = emojiInlineContent
            // The annotated emoji text is kept until the emoji changes
            val changed = p1.changed(emoji)
            // Composer.Empty means nothing is stored yet, as on first composition, so the text is
            // built then too.
            var text = p1.rememberedValue()
            if (changed || text == Composer.Empty) {
                text = buildAnnotatedString {
                    // inlineKey selects the entry in emojiInlineContent; placeholder is the
                    // alternate text for that span.
                    appendInlineContent(
                        emoji.inlineKey,
                        emoji.placeholder,
                    )
                }
                p1.updateRememberedValue(text)
            }
            // The cast holds because this slot only ever stores the AnnotatedString built above.
            Text(
                text = text as AnnotatedString,
                fontSize = 28.sp,
                inlineContent = emojiInlineContent,
                p1 = p1,
                p2 = 24576,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            p1.skipToGroupEnd()
        }
    }
}
