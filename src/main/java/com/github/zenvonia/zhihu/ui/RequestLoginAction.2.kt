package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.navigation.requestLoginNavigation

/**
 * Holds no state, so one shared object serves as the login callback.
 */
private object RequestLoginAction : () -> Unit {
    override fun invoke() {
        requestLoginNavigation()
    }
}
