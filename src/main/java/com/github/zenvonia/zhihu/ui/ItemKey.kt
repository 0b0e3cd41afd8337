/*
 * Maps an index to the key computed from the item there.
 */
package com.github.zenvonia.zhihu.ui

class ItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
