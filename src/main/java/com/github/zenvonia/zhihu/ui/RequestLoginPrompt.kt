/*
 * Exposes login navigation as a no-argument function value for prompts.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.navigation.requestLoginNavigation

val RequestLoginPrompt: () -> Unit = ::requestLoginNavigation
