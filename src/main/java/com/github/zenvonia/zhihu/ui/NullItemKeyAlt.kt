package com.github.zenvonia.zhihu.ui

/**
 * Same as NullItemKey: every input, null included, maps to null.
 */
@Suppress("ktlint") object NullItemKeyAlt : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
