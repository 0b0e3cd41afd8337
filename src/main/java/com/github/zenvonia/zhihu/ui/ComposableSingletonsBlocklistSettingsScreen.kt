/*
 * Supplies the blocklist settings screen with ready-made composable lambdas: button captions,
 * icons, dialog titles, field labels and placeholder hints. Each is built once as a property, so
 * callers can pass it straight into a slot parameter. Properties typed as RowScope extensions fit
 * button content slots, while plain no-argument lambdas fit icon, title, label and placeholder
 * slots. Several properties render identical content under separate names, so editing one leaves
 * its twins unchanged. None of them holds state; they read only constants and the current
 * MaterialTheme.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.platform.platformName

/**
 * Because this is an object, each lambda is created once on first access, and the same instance is
 * handed out on every recomposition.
 */
@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsBlocklistSettingsScreen {
    // NLP blocking settings are not available on this platform
    internal val nlpUnsupported: @Composable (() -> Unit) -> Unit =
        {
            error("$platformName 暂不支持 NLP 智能屏蔽设置")
        }

    internal val addIcon: @Composable () -> Unit =
        @Composable {
            // The icon carries a content description, so screen readers announce it; the add
            // button's caption is a separate property.
            Icon(AppIcons.Add, contentDescription = "添加")
        }

    internal val importRulesText: @Composable RowScope.() -> Unit =
        @Composable {
            Text("导入规则")
        }

    internal val exportRulesText: @Composable RowScope.() -> Unit =
        @Composable {
            Text("导出规则")
        }

    internal val clearAllButton: @Composable RowScope.() -> Unit =
        @Composable {
            Text("清空全部")
        }

    internal val deleteIcon: @Composable () -> Unit =
        @Composable {
            // The tint is looked up from MaterialTheme when the icon composes, so it follows the
            // active color scheme rather than a fixed color.
            Icon(
                AppIcons.Delete,
                contentDescription = "删除",
                tint = MaterialTheme.colorScheme.error,
            )
        }

    /**
     * Same caption as clearAllButton and clearAllButtonThird; changing one wording does not update
     * the others.
     */
    internal val clearAllButtonSecond: @Composable RowScope.() -> Unit =
        @Composable {
            Text("清空全部")
        }

    internal val deleteIconSecond: @Composable () -> Unit =
        @Composable {
            Icon(
                AppIcons.Delete,
                contentDescription = "删除",
                tint = MaterialTheme.colorScheme.error,
            )
        }

    internal val addButtonText: @Composable RowScope.() -> Unit =
        @Composable {
            Text("添加")
        }

    internal val cancelButtonText: @Composable RowScope.() -> Unit =
        @Composable {
            Text("取消")
        }

    internal val matchWordIcon: @Composable () -> Unit =
        @Composable {
            // A null content description marks this icon as decorative, so accessibility services
            // skip it.
            Icon(AppIcons.MatchWord, contentDescription = null)
        }

    internal val addKeywordText: @Composable () -> Unit =
        @Composable {
            Text("添加屏蔽关键词")
        }

    internal val keywordLabel: @Composable () -> Unit =
        @Composable {
            Text("关键词")
        }

    internal val keywordHint: @Composable () -> Unit =
        @Composable {
            Text("输入要屏蔽的关键词")
        }

    internal val addButtonTextSecond: @Composable RowScope.() -> Unit =
        @Composable {
            Text("添加")
        }

    internal val cancelButtonTextSecond: @Composable RowScope.() -> Unit =
        @Composable {
            Text("取消")
        }

    internal val personOffIcon: @Composable () -> Unit =
        @Composable {
            Icon(AppIcons.PersonOff, contentDescription = null)
        }

    internal val userIdLabel: @Composable () -> Unit =
        @Composable {
            Text("用户ID")
        }

    internal val userIdHint: @Composable () -> Unit =
        @Composable {
            Text("输入用户ID")
        }

    internal val userNameLabel: @Composable () -> Unit =
        @Composable {
            Text("用户名")
        }

    internal val userNameHint: @Composable () -> Unit =
        @Composable {
            // The hint marks the user name as optional, but this text enforces nothing; any check
            // on empty input must happen where the field value is handled.
            Text("输入用户名（可选）")
        }

    internal val clearAllButtonThird: @Composable RowScope.() -> Unit =
        @Composable {
            Text("清空全部")
        }

    internal val deleteIconThird: @Composable () -> Unit =
        @Composable {
            Icon(
                AppIcons.Delete,
                contentDescription = "删除",
                tint = MaterialTheme.colorScheme.error,
            )
        }

    internal val clearText: @Composable RowScope.() -> Unit =
        @Composable {
            Text("清空")
        }

    internal val cancelButtonThird: @Composable RowScope.() -> Unit =
        @Composable {
            Text("取消")
        }

    internal val deleteSweepIcon: @Composable () -> Unit =
        @Composable {
            // Also decorative, with a null description; it sits alongside the confirm-clear title
            // and message that follow.
            Icon(AppIcons.DeleteSweep, contentDescription = null)
        }

    internal val confirmClearText: @Composable () -> Unit =
        @Composable {
            Text("确认清空")
        }

    internal val confirmClearMessage: @Composable () -> Unit =
        @Composable {
            // The warning only displays text; it neither performs the clearing nor blocks it.
            Text("确定要清空所有屏蔽主题吗？此操作不可撤销。")
        }

    internal val addButtonTextThird: @Composable RowScope.() -> Unit =
        @Composable {
            Text("添加")
        }

    internal val cancelButtonTextFourth: @Composable RowScope.() -> Unit =
        @Composable {
            Text("取消")
        }

    internal val tagIcon: @Composable () -> Unit =
        @Composable {
            Icon(AppIcons.Tag, contentDescription = null)
        }

    internal val addThemeBlockText: @Composable () -> Unit =
        @Composable {
            Text("添加屏蔽主题")
        }

    internal val themeIdLabel: @Composable () -> Unit =
        @Composable {
            Text("主题ID")
        }

    internal val themeIdExample: @Composable () -> Unit =
        @Composable {
            // The digits are a fixed sample shown as placeholder text and are not parsed or
            // checked here.
            Text("例如: 19550517")
        }

    internal val themeNameLabel: @Composable () -> Unit =
        @Composable {
            Text("主题名称")
        }

    internal val themeNameExample: @Composable () -> Unit =
        @Composable {
            Text("例如: 娱乐")
        }
}
