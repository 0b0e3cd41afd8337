package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

/**
 * Tests find the title by this tag string.
 */
private val collectionScreenTitle: @Composable () -> Unit = {
    Text(
        text = "我的收藏夹",
        modifier = Modifier.testTag("collection_screen_title"),
    )
}
private val collectionScreenBackIcon: @Composable () -> Unit = { Icon(AppIcons.ArrowBack, "返回") }
private val collectionScreenAddIcon: @Composable () -> Unit = {
    Icon(
        AppIcons.Add,
        contentDescription = "新建收藏夹",
    )
}
/**
 * A null content description makes accessibility services skip this icon.
 */
private val collectionScreenDeleteIcon: @Composable () -> Unit = { Icon(AppIcons.Delete, null) }
private val collectionScreenDeleteText: @Composable () -> Unit = { Text("删除收藏夹") }
/**
 * The RowScope receiver fits Material3 button content slots such as TextButton, which the other
 * plain lambdas here cannot fill.
 */
private val collectionScreenCancelText: @Composable RowScope.() -> Unit = { Text("取消") }
