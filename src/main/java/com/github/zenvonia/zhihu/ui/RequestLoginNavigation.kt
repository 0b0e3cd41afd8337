/*
 * Wraps requestLoginNavigation in a singleton function object, so it can be passed anywhere a ()
 * -> Unit callback is expected.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.navigation.requestLoginNavigation

internal object RequestLoginNavigation : () -> Unit {
    override fun invoke() {
        requestLoginNavigation()
    }
}
