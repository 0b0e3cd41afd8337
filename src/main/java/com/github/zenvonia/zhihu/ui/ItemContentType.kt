/*
 * Maps an index to contentType applied to the item stored there.
 */
package com.github.zenvonia.zhihu.ui

internal class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
