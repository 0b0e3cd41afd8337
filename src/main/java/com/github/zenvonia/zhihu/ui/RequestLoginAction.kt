/*
 * Singleton no-argument callback that starts login navigation whenever invoked.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.navigation.requestLoginNavigation

private object RequestLoginAction : () -> Unit {
    override fun invoke() = requestLoginNavigation()
}
