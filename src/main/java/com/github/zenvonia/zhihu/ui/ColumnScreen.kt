package com.github.zenvonia.zhihu.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.ui.components.EmptyState

/**
 * Top-level vals give one shared lambda instance for every use instead of creating one per call
 * site.
 */
private val columnScreenTitle: @Composable () -> Unit = { Text("专栏") }

private val columnScreenBackIcon: @Composable () -> Unit = { Icon(AppIcons.ArrowBack, "返回") }

private val columnScreenEmptyState: @Composable () -> Unit = {
    EmptyState(AppIcons.AutoStories, "专栏还没有文章")
}
