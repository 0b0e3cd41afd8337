package com.github.zenvonia.zhihu.navigation

/**
 * What screens call to move between destinations; provided through [LocalNavigator].
 */
interface Navigator {
    fun onNavigate(destination: NavDestination)

    fun onNavigateBack()
}
