package com.github.zenvonia.zhihu.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

/**
 * 用于保存由 compose 编译器生成的可组合项的单例
 */
object `ComposableSingletons$PrivateMessageScreenKt` {
private lateinit var `lambda-236864479`: @Composable () -> Unit

/**
 * Like the other fields, this is assigned exactly once in init, and its getter returns that same
 * lambda instance on every call.
 */
private lateinit var lambda839043079: @Composable () -> Unit

private lateinit var lambda330687916: @Composable () -> Unit

private lateinit var `lambda-1171939805`: @Composable () -> Unit

fun `getLambda$_236864479$Zhihu_Hyperion_shared`(): @Composable () -> Unit {
    return `lambda-236864479`
}

fun `getLambda$839043079$Zhihu_Hyperion_shared`(): @Composable () -> Unit {
    return lambda839043079
}

fun `getLambda$330687916$Zhihu_Hyperion_shared`(): @Composable () -> Unit {
    return lambda330687916
}

fun `getLambda$_1171939805$Zhihu_Hyperion_shared`(): @Composable () -> Unit {
    return `lambda-1171939805`
}

init {
    `lambda-236864479` = {
        Icon(
            AppIcons.ArrowBack,
            "返回",
        )
    }
    lambda839043079 = {
        Text(
            "\u53D1\u79C1\u4FE1",
        )
    }
    // This icon is tinted with the theme's outline color instead of the default content color.
    lambda330687916 = {
        Icon(
            AppIcons.SentimentSatisfied,
            "表情（暂不可用）",
            tint = MaterialTheme.colorScheme.outline,
        )
    }
    `lambda-1171939805` = {
        Icon(
            AppIcons.Send,
            "发送",
        )
    }
}
}
