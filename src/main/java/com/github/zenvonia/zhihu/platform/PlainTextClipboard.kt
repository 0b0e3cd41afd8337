package com.github.zenvonia.zhihu.platform

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * Puts [text] on the clipboard under [label].
 */
fun interface PlainTextClipboard {
    operator fun invoke(label: String, text: String)
}

/**
 * The system clipboard as a [PlainTextClipboard].
 */
@Composable
fun rememberPlainTextClipboard(): PlainTextClipboard {
    val context = LocalContext.current
    return remember(context) {
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        PlainTextClipboard { label, text -> clipboard?.setPrimaryClip(ClipData.newPlainText(label, text)) }
    }
}
