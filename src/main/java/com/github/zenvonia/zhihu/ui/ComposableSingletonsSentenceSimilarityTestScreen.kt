/*
 * Top-level vals hold fixed composable lambdas for the sentence similarity test screen: a
 * single-line title that ellipsizes when too long, a back arrow icon, two sentence labels and two
 * button captions. Each lambda is built once and the same instance is shared by every call site.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

internal val titleText: @Composable () -> Unit = {
    Text("句子相似度测试", overflow = TextOverflow.Ellipsis, maxLines = 1)
}

internal val backIcon: @Composable () -> Unit = {
    Icon(AppIcons.ArrowBack, contentDescription = "返回")
}

/**
 * The RowScope receiver matches the content slot of Material3 buttons, so this and the swap
 * caption can be passed directly as button content.
 */
internal val unloadButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "卸载模型")
}

internal val firstSentenceLabel: @Composable () -> Unit = {
    Text("第一句话")
}

internal val secondSentenceLabel: @Composable () -> Unit = {
    Text("第二句话")
}

internal val swapInputButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "交换输入")
}
