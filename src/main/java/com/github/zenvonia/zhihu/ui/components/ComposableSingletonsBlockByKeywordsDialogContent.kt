/*
 * Supplies fixed composable lambdas for the keyword-blocking dialog: RowScope labels that fill
 * button content rows, and plain slots for its icons and titles. Each is a val of this object,
 * built once, so every use shares one instance.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

object ComposableSingletonsBlockByKeywordsDialogContent {
    /**
     * A 4 dp end padding separates the icon from the label, and the icon reuses the label's text
     * as its accessibility description.
     */
    internal val detailsButtonLabel: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = AppIcons.Info,
            contentDescription = "详细信息",
            modifier = Modifier.padding(end = 4.dp),
        )
        Text(text = "详细信息")
    }
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }
    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text(text = "关闭")
    }
    /**
     * Null contentDescription keeps this icon silent to screen readers.
     */
    internal val keywordsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = AppIcons.MatchWord,
            contentDescription = null,
        )
    }
    internal val detailsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = AppIcons.MatchWord,
            contentDescription = null,
        )
    }
    internal val keywordsTitle: @Composable () -> Unit = {
        Text(text = "按关键词屏蔽")
    }
    internal val detailsTitle: @Composable () -> Unit = {
        Text(text = "关键词详细信息")
    }
}
