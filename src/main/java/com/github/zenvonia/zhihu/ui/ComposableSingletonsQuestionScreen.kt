/*
 * Creates three icon lambdas, two text labels and a button-content lambda once in init, and each
 * getter returns that stored instance, so every caller gets the same reference.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

/**
 * 用于保存本页面共用的可组合项的单例
 */
object ComposableSingletonsQuestionScreen {
private lateinit var backIcon: @Composable () -> Unit

private lateinit var logIcon: @Composable () -> Unit

private lateinit var shareIcon: @Composable () -> Unit

private lateinit var defaultOrderText: @Composable () -> Unit

private lateinit var latestOrderText: @Composable () -> Unit

/**
 * The RowScope receiver means this lambda can only be invoked inside a Row-scoped slot, such as a
 * Material3 button's content, which lays its children out horizontally.
 */
private lateinit var writeAnswerButtonContent: @Composable RowScope.() -> Unit

fun getBackIcon(): @Composable () -> Unit {
    return backIcon
}

fun getLogIcon(): @Composable () -> Unit {
    return logIcon
}

fun getShareIcon(): @Composable () -> Unit {
    return shareIcon
}

fun getDefaultOrderText(): @Composable () -> Unit {
    return defaultOrderText
}

fun getLatestOrderText(): @Composable () -> Unit {
    return latestOrderText
}

fun getWriteAnswerButtonContent(): @Composable RowScope.() -> Unit {
    return writeAnswerButtonContent
}

init {
    backIcon = {
        Icon(
            AppIcons.ArrowBack,
            "返回",
        )
    }
    logIcon = {
        Icon(
            AppIcons.History,
            "日志",
        )
    }
    shareIcon = {
        Icon(
            AppIcons.Share,
            "分享",
        )
    }
    // Each order label lambda emits a single Text whose string is written as Unicode escapes.
    defaultOrderText = {
        Text(
            "\u9ED8\u8BA4",
        )
    }
    latestOrderText = {
        Text(
            "\u6700\u65B0",
        )
    }
    // Emits the icon, an 8 dp Spacer, then the label; in a row this leaves an 8 dp gap between
    // icon and text, and reordering the calls changes their visual order.
    writeAnswerButtonContent = {
        Icon(
            AppIcons.Edit,
            "写回答",
        )
        Spacer(
            modifier = Modifier.width(8.dp),
        )
        Text(
            "\u5199\u56DE\u7B54",
        )
    }
}
}
