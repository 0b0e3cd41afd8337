/*
 * Holds a title and a preview string together as one value.
 */
package com.github.zenvonia.zhihu.ui

data class PinLinkCardPreview(
    val title: String,
    val preview: String,
)
