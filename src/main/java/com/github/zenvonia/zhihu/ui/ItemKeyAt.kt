/*
 * Turns a per-item key function into an index-based one over the comment list by reading
 * items[index].
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.DataHolder

@Suppress("ktlint")
class ItemKeyAt(
    private val key: Function1<Any?, Any?>,
    private val items: List<DataHolder.Comment>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
