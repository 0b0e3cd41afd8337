/*
 * Exposes login navigation as a no-argument function value for retries.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.navigation.requestLoginNavigation

val RequestLoginRetry: () -> Unit = ::requestLoginNavigation
