/*
 * Holds fixed composable lambdas for the developer settings screen: its top bar title and back
 * icon, the developer-mode entry, the action button labels, and the text shown in the manual
 * cookie dialog and the signed GET request dialog. Each one is an object-level val, so it is built
 * once and every caller receives the same lambda instance.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

internal object ComposableSingletonsDeveloperSettingsScreen {
    internal val titleText: @Composable () -> Unit = {
        Text(text = "开发者选项")
    }

    /**
     * The back icon carries a content description so screen readers can announce it, unlike the
     * decorative icons below.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.ArrowBack,
            contentDescription = "返回"
        )
    }

    internal val developerModeTitle: @Composable () -> Unit = {
        Text(text = "开发者模式")
    }

    /**
     * A null content description marks this icon as decorative, so accessibility services skip it.
     */
    internal val developerModeIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.DeveloperMode,
            contentDescription = null
        )
    }

    /**
     * The RowScope receiver lets these labels fill row-scoped content slots, such as a Material 3
     * button's content.
     */
    internal val verifyLoginLabel: @Composable RowScope.() -> Unit = {
        Text(text = "验证登录")
    }

    internal val refreshTokenLabel: @Composable RowScope.() -> Unit = {
        Text(text = "刷新Token")
    }

    internal val setCookieLabel: @Composable RowScope.() -> Unit = {
        Text(text = "手动设置Cookie")
    }

    internal val signedRequestLabel: @Composable RowScope.() -> Unit = {
        Text(text = "签名请求")
    }

    internal val sentenceSimilarityLabel: @Composable RowScope.() -> Unit = {
        Text(text = "句子相似度")
    }

    internal val colorSchemeLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Color Scheme")
    }

    internal val setCookieDialogTitle: @Composable () -> Unit = {
        Text(text = "手动设置Cookie")
    }

    internal val cookieFieldLabel: @Composable () -> Unit = {
        Text(text = "Cookie字符串")
    }

    /**
     * The placeholder shows the expected input format: name=value pairs separated by semicolons.
     */
    internal val cookieFieldPlaceholder: @Composable () -> Unit = {
        Text(text = "name1=value1; name2=value2; name3=value3")
    }

    internal val confirmCookieLabel: @Composable RowScope.() -> Unit = {
        Text(text = "确认设置")
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }

    internal val signedGetIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.Code,
            contentDescription = null
        )
    }

    internal val signedGetTitle: @Composable () -> Unit = {
        Text(text = "签名GET请求")
    }

    internal val urlFieldLabel: @Composable () -> Unit = {
        Text(text = "请求URL")
    }

    /**
     * The example URL hints that the field takes a full absolute address, not a bare path.
     */
    internal val urlFieldPlaceholder: @Composable () -> Unit = {
        Text(text = "https://www.zhihu.com/api/v4/me")
    }

    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text(text = "关闭")
    }
}
