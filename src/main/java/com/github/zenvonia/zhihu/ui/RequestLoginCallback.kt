/*
 * Exposes login navigation as a no-argument function value for callbacks.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.navigation.requestLoginNavigation

val RequestLoginCallback: () -> Unit = ::requestLoginNavigation
