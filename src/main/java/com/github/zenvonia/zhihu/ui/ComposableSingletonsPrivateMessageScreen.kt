/*
 * Holds four composable lambdas for this page (back icon, placeholder text, emoji icon and send
 * icon), creates each once in init, and returns the stored instance from its getter.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

/**
 * 用于保存本页面共用的可组合项的单例
 */
object ComposableSingletonsPrivateMessageScreen {
private lateinit var backIcon: @Composable () -> Unit

private lateinit var messagePlaceholder: @Composable () -> Unit

private lateinit var emojiIcon: @Composable () -> Unit

private lateinit var sendIcon: @Composable () -> Unit

fun getBackIcon(): @Composable () -> Unit {
    return backIcon
}

fun getMessagePlaceholder(): @Composable () -> Unit {
    return messagePlaceholder
}

fun getEmojiIcon(): @Composable () -> Unit {
    return emojiIcon
}

fun getSendIcon(): @Composable () -> Unit {
    return sendIcon
}

init {
    backIcon = {
        Icon(
            AppIcons.ArrowBack,
            "返回",
        )
    }
    // The string is written as Unicode escapes, and the lambda emits only this Text with default
    // styling.
    messagePlaceholder = {
        Text(
            "\u53D1\u79C1\u4FE1",
        )
    }
    // The outline colour is read from MaterialTheme only when the lambda runs inside composition,
    // so the stored lambda follows the current theme.
    emojiIcon = {
        Icon(
            AppIcons.SentimentSatisfied,
            "表情（暂不可用）",
            tint = MaterialTheme.colorScheme.outline,
        )
    }
    sendIcon = {
        Icon(
            AppIcons.Send,
            "发送",
        )
    }
}
}
