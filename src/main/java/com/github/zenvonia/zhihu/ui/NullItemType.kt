/*
 * Reports a null type for every item it is given.
 */
package com.github.zenvonia.zhihu.ui

object NullItemType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
