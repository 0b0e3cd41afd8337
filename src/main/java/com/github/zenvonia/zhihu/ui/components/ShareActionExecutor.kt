/*
 * A single-method callback that performs the chosen share action for a destination using its share
 * text.
 */
package com.github.zenvonia.zhihu.ui.components

import com.github.zenvonia.zhihu.navigation.NavDestination

fun interface ShareActionExecutor {
    operator fun invoke(action: ShareAction, content: NavDestination, shareText: String)
}
