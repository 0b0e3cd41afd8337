package com.github.zenvonia.zhihu.ui.components

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * [value] with its selection (or, when nothing is selected, the cursor) replaced by [insertedText];
 * the cursor then stands [cursorOffset] characters after the start of the inserted text.
 */
fun replaceSelection(value: TextFieldValue, insertedText: String, cursorOffset: Int): TextFieldValue {
    val start = value.selection.min
    val text = value.text.replaceRange(start, value.selection.max, insertedText)
    return TextFieldValue(text, TextRange((start + cursorOffset).coerceIn(0, text.length)))
}
