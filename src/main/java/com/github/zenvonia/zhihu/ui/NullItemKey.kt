/*
 * Key function that returns null for every item it gets.
 */
package com.github.zenvonia.zhihu.ui

@Suppress("ktlint") object NullItemKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
