/*
 * Gives every valid index of items the content type null.
 */
package com.github.zenvonia.zhihu.ui

class IndexedItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
