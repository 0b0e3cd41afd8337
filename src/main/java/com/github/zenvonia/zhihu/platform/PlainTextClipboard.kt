package com.github.zenvonia.zhihu.platform

/**
 * Puts [text] on the clipboard under [label].
 */
fun interface PlainTextClipboard {
    operator fun invoke(label: String, text: String)
}
