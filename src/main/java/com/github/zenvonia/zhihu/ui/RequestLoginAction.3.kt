package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.navigation.requestLoginNavigation

/**
 * Holds no state, so one shared instance serves every caller.
 */
private object RequestLoginAction : () -> Unit {
    override fun invoke(): Unit = requestLoginNavigation()
}
