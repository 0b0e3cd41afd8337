/*
 * Holds the fixed composable slots for the settings search screen: back icon, title, search
 * placeholder and icon, the empty-result row and the trailing arrow for result rows. As object
 * properties, each lambda is built once and reused, and the colours inside are read from
 * MaterialTheme when the lambda composes, so they follow the active theme.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsSettingsSearchScreen {
    /**
     * Carries a content description for accessibility, while the search and arrow icons pass null
     * as decorative.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = AppIcons.ArrowBack,
            contentDescription = "返回"
        )
    }

    @Suppress("ktlint:standard:property-naming")
    internal val searchPlaceholder: @Composable () -> Unit = { Text("搜索设置名称或关键词") }

    @Suppress("ktlint:standard:property-naming")
    internal val titleText: @Composable () -> Unit = { Text("搜索设置项") }

    @Suppress("ktlint:standard:property-naming")
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = AppIcons.Search,
            contentDescription = null
        )
    }

    /**
     * The LazyItemScope receiver means this slot can only be invoked as lazy-list item content,
     * for example handed to item(), not as a plain composable; it pads 24dp horizontally and 16dp
     * vertically.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val noResultsItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "没有找到相关设置",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
            style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
            color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * Tinted onSurfaceVariant, the same colour as the no-results text, so secondary elements share
     * one muted tone.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val arrowRightIcon: @Composable () -> Unit = {
        Icon(
            imageVector = AppIcons.KeyboardArrowRight,
            contentDescription = null,
            tint = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
