package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

/**
 * Each val holds a lambda that captures no state, so one instance built with the object serves
 * every read. Passing the same instance each time lets Compose treat the slot argument as
 * unchanged.
 */
internal object ComposableSingletonsDeveloperSettingsScreenKt {
    internal val lambda1913570333: @Composable () -> Unit = {
        Text(text = "开发者选项")
    }

    internal val lambdaMinus1316515971: @Composable () -> Unit = {
        Icon(
            AppIcons.ArrowBack,
            contentDescription = "返回"
        )
    }

    internal val lambdaMinus1452910887: @Composable () -> Unit = {
        Text(text = "开发者模式")
    }

    /**
     * A null contentDescription marks the icon as decorative, so screen readers skip it.
     */
    internal val lambdaMinus1852417317: @Composable () -> Unit = {
        Icon(
            AppIcons.DeveloperMode,
            contentDescription = null
        )
    }

    /**
     * These take a RowScope receiver, so they fit only slots that run content inside a row scope.
     * The rest fit plain composable slots.
     */
    internal val lambdaMinus1551267050: @Composable RowScope.() -> Unit = {
        Text(text = "验证登录")
    }

    internal val lambda1783910989: @Composable RowScope.() -> Unit = {
        Text(text = "刷新Token")
    }

    internal val lambdaMinus1964663666: @Composable RowScope.() -> Unit = {
        Text(text = "手动设置Cookie")
    }

    internal val lambdaMinus1418271025: @Composable RowScope.() -> Unit = {
        Text(text = "签名请求")
    }

    internal val lambdaMinus2010534287: @Composable RowScope.() -> Unit = {
        Text(text = "句子相似度")
    }

    internal val lambdaMinus871878384: @Composable RowScope.() -> Unit = {
        Text(text = "Color Scheme")
    }

    internal val lambdaMinus1699347317: @Composable () -> Unit = {
        Text(text = "手动设置Cookie")
    }

    internal val lambda1000585756: @Composable () -> Unit = {
        Text(text = "Cookie字符串")
    }

    /**
     * Shows the expected format: name=value pairs separated by "; ".
     */
    internal val lambdaMinus2123172869: @Composable () -> Unit = {
        Text(text = "name1=value1; name2=value2; name3=value3")
    }

    internal val lambda1619551351: @Composable RowScope.() -> Unit = {
        Text(text = "确认设置")
    }

    internal val lambda1681538310: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }

    internal val lambdaMinus1249480845: @Composable () -> Unit = {
        Icon(
            AppIcons.Code,
            contentDescription = null
        )
    }

    internal val lambdaMinus2143415756: @Composable () -> Unit = {
        Text(text = "签名GET请求")
    }

    internal val lambdaMinus1667979387: @Composable () -> Unit = {
        Text(text = "请求URL")
    }

    internal val lambdaMinus1417878108: @Composable () -> Unit = {
        Text(text = "https://www.zhihu.com/api/v4/me")
    }

    internal val lambdaMinus107603985: @Composable RowScope.() -> Unit = {
        Text(text = "关闭")
    }
}
