/*
 * Builds an index's key from both the index and the item there.
 */
package com.github.zenvonia.zhihu.ui

internal class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
