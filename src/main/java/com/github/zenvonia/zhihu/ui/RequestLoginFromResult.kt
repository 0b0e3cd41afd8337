/*
 * A no-argument callback that just calls requestLoginNavigation when invoked.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.navigation.requestLoginNavigation

private object RequestLoginFromResult : () -> Unit {
    override fun invoke(): Unit = requestLoginNavigation()
}
