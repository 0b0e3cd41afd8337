/*
 * Resolves an index's key by applying key to the item there.
 */
package com.hrm.markdown.renderer

internal class MarkdownBlockItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
