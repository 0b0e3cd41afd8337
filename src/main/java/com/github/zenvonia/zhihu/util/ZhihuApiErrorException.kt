/*
 * Signals an API error carrying its message and a needLogin flag.
 */
package com.github.zenvonia.zhihu.util

class ZhihuApiErrorException(
    override val message: String,
    val needLogin: Boolean,
) : Exception(message)
