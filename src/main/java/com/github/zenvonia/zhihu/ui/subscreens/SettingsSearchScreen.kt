/*
 * Search over a fixed list of settings and settings screens, and navigation from a result to where
 * that setting lives. Each SettingsSearchEntry carries display text, search words, an optional
 * stored key and a function that builds its route from that key. The screen filters the list by
 * the trimmed query on every recomposition. A tap builds the route from the entry's key. For the
 * reading settings route, which takes no key, it also stores the key in PendingSettingHighlight
 * before navigating.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.navigation.Account
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.ui.components.PendingSettingHighlight
import com.github.zenvonia.zhihu.ui.components.SettingItem

/**
 * One searchable setting: its title, the screen it is on, words it is also found by, and where
 * it leads. [key] is the stored setting the screen highlights.
 */
internal data class SettingsSearchEntry(
    val title: String,
    val section: String,
    val keywords: String,
    val key: String? = null,
    val destination: (String) -> NavDestination,
) {
    /**
     * Case-insensitive substring test over title, section, keywords and the stored key. So "DARK"
     * finds the theme mode entry through its keywords, and "opacity" finds "fabOpacity" through
     * its key. Entries without a key are matched on the other three fields only.
     */
    fun matches(query: String): Boolean = listOf(title, section, keywords, key.orEmpty())
        .any { it.contains(query, ignoreCase = true) }
}

/**
 * The key given to the route lambda is passed into AppearanceSettings, so that screen gets the
 * setting to highlight as part of its route.
 */
private fun appearance(title: String, keywords: String, key: String) =
    SettingsSearchEntry(title, "外观", keywords, key) { Account.AppearanceSettings(it) }

/**
 * The route lambda ignores its argument and always returns the ReadingSettings route, so the
 * highlight for these entries has to travel another way (see the click handler).
 */
private fun reading(title: String, keywords: String, key: String) =
    SettingsSearchEntry(title, "阅读设置", keywords, key) { Account.ReadingSettings }

/**
 * Used for whole screens: the title is also the section, there is no key, and the lambda returns
 * the given destination whatever it is passed.
 */
private fun screen(title: String, keywords: String, destination: NavDestination) =
    SettingsSearchEntry(title, title, keywords) { destination }

/** Every setting the search finds, screen by screen. */
internal val settingsSearchEntries: List<SettingsSearchEntry> = listOf(
    appearance("主题模式", "深色 浅色 夜间 暗色 跟随系统 dark theme", "themeMode"),
    appearance("动态取色", "壁纸 颜色 Material You dynamic color", "useDynamicColor"),
    appearance("主题色", "颜色 配色 强调色 seed color", "customColor"),
    appearance("浅色背景", "背景色 背景颜色 护眼", "backgroundColorLight"),
    appearance("深色背景", "背景色 背景颜色 纯黑 AMOLED", "backgroundColorDark"),
    appearance("底部弹窗使用直角", "圆角 底部面板 弹出", "disableBottomSheetRoundedCorners"),
    appearance("发布入口", "发想法 悬浮按钮 顶部导航 底部导航", "creationEntryPosition"),
    screen("查看配色方案", "Color Scheme 颜色 主题", Account.DeveloperSettings.ColorScheme),
    reading("字体大小", "字号 文字大小 正文 font size", "contentFontSize"),
    reading("行高", "行距 行间距 line height", "contentLineHeight"),
    reading("段落间距", "段距 块间距 spacing", "contentBlockSpacing"),
    reading("显示翻页按钮", "翻页 按钮 悬浮", "showPageTurnFab"),
    reading("音量键翻页", "翻页 音量键", "volumeKeyPageTurn"),
    reading("左右滑动切换回答", "切换回答 滑动 下一个回答", "horizontalAnswerSwitch"),
    reading("翻到尽头时切换回答", "翻页 下一个回答", "pageTurnSwitchAnswer"),
    reading("显示翻页参考线", "翻页 参考线", "showPageTurnGuide"),
    reading("每次翻页的距离", "翻页 距离 百分比", "pageTurnPercent"),
    reading("按钮不透明度", "透明 翻页按钮", "fabOpacity"),
    screen("推荐内容过滤", "屏蔽 过滤 推荐 筛选", Account.RecommendSettings()),
    screen("屏蔽列表", "关键词 用户 话题 黑名单 屏蔽", Account.RecommendSettings.Blocklist),
    screen("已屏蔽内容记录", "屏蔽 历史 记录", Account.RecommendSettings.BlockedFeedHistory),
    screen("系统与更新", "更新 检查更新 渠道 GitHub 加速 崩溃报告", Account.SystemAndUpdateSettings()),
    screen("WebDAV 同步", "备份 恢复 同步 云端", Account.WebDavSync),
    screen("开源许可", "许可证 license 开源", Account.OpenSourceLicenses),
    screen("开发者选项", "Cookie Token 调试 签名请求", Account.DeveloperSettings),
)

/**
 * Search of the settings by name or keyword. A result opens its screen with the setting
 * highlighted: through the route's setting field where it has one, else through
 * [PendingSettingHighlight].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsSearchScreen() {
    // Read in composition so the back button and result taps navigate through it.
    val navigator = LocalNavigator.current
    // rememberSaveable keeps the typed query when the screen is recreated, for example on
    // rotation.
    var query by rememberSaveable { mutableStateOf("") }
    // Surrounding spaces are dropped, so "  行高 " searches for "行高". A blank query lists every
    // entry instead of filtering.
    val results = query.trim().let { q ->
        if (q.isEmpty()) settingsSearchEntries else settingsSearchEntries.filter { it.matches(q) }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsSettingsSearchScreen.titleText,
                navigationIcon = {
                    IconButton(
                        onClick = { navigator.onNavigateBack() },
                        content = ComposableSingletonsSettingsSearchScreen.backIcon,
                    )
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(Modifier.fillMaxSize().padding(innerPadding).testTag("settings_search")) {
            // The search field is the first lazy item, so it scrolls with the results rather than
            // staying fixed.
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = ComposableSingletonsSettingsSearchScreen.searchPlaceholder,
                    leadingIcon = ComposableSingletonsSettingsSearchScreen.searchIcon,
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .testTag("settings_search_field"),
                )
            }
            // With no match, a single "no results" item follows the field; the items call below
            // then adds nothing.
            if (results.isEmpty()) {
                item(content = ComposableSingletonsSettingsSearchScreen.noResultsItem)
            }
            // Lazy list keys must be unique, so no two entries may share the same section and
            // title. A screen entry gets a key like "屏蔽列表/屏蔽列表" because its section is its title.
            items(results, key = { it.section + "/" + it.title }) { entry ->
                SettingItem(
                    title = { Text(entry.title) },
                    description = { Text(entry.section) },
                    endContent = ComposableSingletonsSettingsSearchScreen.arrowRightIcon,
                    onClick = {
                        val key = entry.key
                        val destination = entry.destination(key.orEmpty())
                        if (key != null && destination == Account.ReadingSettings) {
                            // Stored just before navigating, so it is set by the time the reading
                            // settings screen composes. Appearance entries skip this because their
                            // key already rides in the route, and screen entries have no key.
                            PendingSettingHighlight.set(key)
                        }
                        navigator.onNavigate(destination)
                    },
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 2.dp)
                        .testTag("settings_search_result_${entry.title}"),
                )
            }
        }
    }
}
