/*
 * Builds the back and share icon lambdas once; each getter returns that same instance rather than
 * a new lambda.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.Composable

import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

/**
 * 用于保存本页面共用的可组合项的单例
 */
object ComposableSingletonsPinScreen {
private lateinit var backIcon: @Composable () -> Unit

private lateinit var shareIcon: @Composable () -> Unit

fun getBackIcon(): @Composable () -> Unit {
    return backIcon
}

fun getShareIcon(): @Composable () -> Unit {
    return shareIcon
}

/**
 * Runs on first access to the object, so the lateinit fields are set before any getter reads them.
 */
init {
    backIcon = {
        Icon(
            imageVector = AppIcons.ArrowBack,
            contentDescription = "返回",
        )
    }
    shareIcon = {
        Icon(
            imageVector = AppIcons.Share,
            contentDescription = "分享",
        )
    }
}
}
