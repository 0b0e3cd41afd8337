/*
 * Adapts a per-item contentType function to index lookups into the comment list; an out-of-range
 * index throws.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.DataHolder

@Suppress("ktlint")
class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<DataHolder.Comment>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
