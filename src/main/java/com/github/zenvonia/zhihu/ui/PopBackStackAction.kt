package com.github.zenvonia.zhihu.ui

import androidx.navigation.NavHostController

/** Back action that pops this controller's back stack. */
fun NavHostController.popBackStackAction(): () -> Unit = {
    popBackStack()
}
