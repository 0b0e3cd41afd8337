/*
 * Same index-to-key lookup as ItemKeyAt, but over a list of any items.
 */
package com.github.zenvonia.zhihu.ui

@Suppress("ktlint")
class ItemKeyAtAlt(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
