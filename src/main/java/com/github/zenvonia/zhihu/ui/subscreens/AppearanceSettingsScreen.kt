/*
 * A settings screen for how the app looks: the theme mode, dynamic colour, the seed colour, the
 * light and dark backgrounds, the bottom sheet corners, direct collection browsing and where the
 * create entry sits, plus a link to the colour scheme viewer. Each value is read through
 * rememberObservedSetting under its SettingsStore key. Every control sets that local state first
 * and then writes the same key back with the matching put call. SegmentedChoice and
 * ColorChoiceItem are shared by several rows. They keep the state-then-store order, so a tap shows
 * at once and the value is also stored.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.icons.AppIcon
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.Account
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.theme.ThemeMode
import com.github.zenvonia.zhihu.theme.ThemeSnapshot
import com.github.zenvonia.zhihu.ui.ZhihuMainPreferenceState.Companion.CREATION_ENTRY_POSITION_KEY
import com.github.zenvonia.zhihu.ui.components.DISABLE_BOTTOM_SHEET_ROUNDED_CORNERS_PREFERENCE_KEY
import com.github.zenvonia.zhihu.ui.components.SettingItem
import com.github.zenvonia.zhihu.ui.components.SettingItemGroup
import com.github.zenvonia.zhihu.ui.components.rememberObservedSetting
import org.koin.compose.koinInject

/** Seed colours offered for the theme when dynamic colour is off. */
private val seedColors = listOf(
    0xFF2196F3, 0xFF0066FF, 0xFF009688, 0xFF4CAF50, 0xFFFF9800, 0xFFE91E63, 0xFF9C27B0, 0xFF795548,
).map { it.toInt() }

/**
 * Swatches for backgroundColorLight. Each literal is a Long, because it is larger than
 * Int.MAX_VALUE, and toInt keeps its low 32 bits. For example, 0xFFFFFFFF becomes -1. That matches
 * what SettingsStore.getInt returns, so the stored value and the swatch compare equal.
 */
private val lightBackgrounds = listOf(0xFFFFFFFF, 0xFFF5F0E6, 0xFFF2F2F2, 0xFFE8F5E9).map { it.toInt() }

/**
 * Swatches for backgroundColorDark, converted to Int in the same way as the light list.
 */
private val darkBackgrounds = listOf(0xFF121212, 0xFF000000, 0xFF1E1E1E, 0xFF1A1B26).map { it.toInt() }

/**
 * Read with getValue, which throws if a key is absent. Any ThemeMode entry added later needs a
 * label here or the segmented row fails when it is drawn.
 */
private val themeModeLabels = mapOf(
    ThemeMode.SYSTEM to "跟随系统",
    ThemeMode.LIGHT to "浅色",
    ThemeMode.DARK to "深色",
)

/**
 * Appearance: theme mode, dynamic or seed colour, the light and dark backgrounds and the bottom
 * sheets' corners. The keys are those [com.github.zenvonia.zhihu.theme.ThemeManager] observes, so
 * the theme changes at once. [setting] is the key to highlight, from the settings search.
 */
@Composable
fun AppearanceSettingsScreen(setting: String = "") {
    // One store instance, injected by Koin, backs every read and write on this screen, including
    // those made inside the helper composables it is passed to.
    val settings: SettingsStore = koinInject()
    val navigator = LocalNavigator.current
    // A freshly built ThemeSnapshot supplies the fallback for every theme key. The screen
    // therefore shows the same defaults the snapshot's constructor uses whenever a key has never
    // been written.
    val defaults = ThemeSnapshot()
    // The mode is stored by enum name. firstOrNull, unlike valueOf, maps an unknown or renamed
    // name to the default instead of throwing.
    val themeMode = rememberObservedSetting(settings, "themeMode") { store ->
        ThemeMode.entries.firstOrNull { it.name == store.getString("themeMode", defaults.themeMode.name) }
            ?: defaults.themeMode
    }
    // Only used to change the custom colour row's title. The switch below reads and writes the
    // same key with the same default, so the two agree.
    val useDynamicColor = rememberObservedSetting(settings, "useDynamicColor") {
        it.getBoolean("useDynamicColor", defaults.useDynamicColor)
    }
    // An absent key reaches CreationEntryPosition.fromKey as an empty string, and that function
    // decides which position it becomes.
    val creationEntryPosition = rememberObservedSetting(settings, CREATION_ENTRY_POSITION_KEY) {
        CreationEntryPosition.fromKey(it.getString(CREATION_ENTRY_POSITION_KEY, ""))
    }

    // The empty default becomes null, so the scaffold receives no target key when the screen was
    // not opened from a search.
    SettingsScreenScaffold("外观", "appearance_settings", setting.ifEmpty { null }) {
        SettingsGroupTitle("主题")
        SettingItemGroup {
            SettingItem(
                title = { Text("主题模式") },
                icon = { Icon(AppIcons.BrightnessAuto, null) },
                description = {
                    SegmentedChoice(ThemeMode.entries, themeMode.value, { "theme_mode_${it.name}" }, themeModeLabels::getValue) { mode ->
                        themeMode.value = mode
                        // Stored by enum name, the same form the reader above parses.
                        settings.putString("themeMode", mode.name)
                    }
                },
                settingKey = "themeMode",
            )
            // The same key and default as useDynamicColor above, so toggling here also changes the
            // title of the custom colour row.
            SwitchSettingItem(
                settings,
                "useDynamicColor",
                defaults.useDynamicColor,
                "动态取色",
                AppIcons.Wallpaper,
                "跟随系统壁纸的颜色（Android 12 及以上）",
            )
            // The seed colour can still be picked and stored while dynamic colour is on. Only the
            // title changes, noting that the colour applies once dynamic colour is off.
            ColorChoiceItem(
                settings,
                "customColor",
                defaults.customColor,
                seedColors,
                if (useDynamicColor.value) "主题色（关闭动态取色后生效）" else "主题色",
                AppIcons.Palette,
            )
        }
        // Each background has its own key and its own list of choices, and both default to the
        // ThemeSnapshot values.
        SettingsGroupTitle("背景")
        SettingItemGroup {
            // A stored value that is not in lightBackgrounds leaves no swatch marked as selected.
            ColorChoiceItem(
                settings, "backgroundColorLight", defaults.backgroundColorLight, lightBackgrounds,
                "浅色背景", AppIcons.LightMode,
            )
            // Uses darkBackgrounds, independently of the light row.
            ColorChoiceItem(
                settings, "backgroundColorDark", defaults.backgroundColorDark, darkBackgrounds,
                "深色背景", AppIcons.DarkMode,
            )
        }
        // General interface options, all persisted straight to SettingsStore.
        SettingsGroupTitle("界面")
        SettingItemGroup {
            // Defaults to false, meaning rounded corners, until the user turns it on.
            SwitchSettingItem(
                settings,
                DISABLE_BOTTOM_SHEET_ROUNDED_CORNERS_PREFERENCE_KEY,
                false,
                "底部弹窗使用直角",
                AppIcons.RoundedCorner,
                "关闭底部弹出面板的圆角",
            )
            // Defaults to false when the key has never been written.
            SwitchSettingItem(
                settings,
                "collectionDirectBrowse",
                false,
                "直接浏览收藏夹",
                AppIcons.Bookmarks,
                "收藏标签页直接显示一个收藏夹的内容，可切换收藏夹",
            )
            // Tags are built from position.key, and position.key is also the stored value, so the
            // test tag and the persisted string match.
            SettingItem(
                title = { Text("发布入口") },
                icon = { Icon(AppIcons.Add, null) },
                description = {
                    SegmentedChoice(CreationEntryPosition.entries, creationEntryPosition.value, { "creation_entry_${it.key}" }, { it.label }) { position ->
                        creationEntryPosition.value = position
                        // Persisted as the key string that CreationEntryPosition.fromKey reads
                        // back above.
                        settings.putString(CREATION_ENTRY_POSITION_KEY, position.key)
                    }
                },
                settingKey = CREATION_ENTRY_POSITION_KEY,
            )
            // Only navigates and stores nothing; the viewer route lives under the developer
            // settings destinations.
            SettingItem(
                title = { Text("查看配色方案") },
                description = { Text("当前主题的全部颜色") },
                icon = { Icon(AppIcons.FormatPaint, null) },
                endContent = { Icon(AppIcons.KeyboardArrowRight, null) },
                onClick = { navigator.onNavigate(Account.DeveloperSettings.ColorScheme) },
                modifier = Modifier.testTag("appearance_color_scheme"),
            )
        }
    }
}

/** One of [options] chosen on a row of segmented buttons, each tagged and labelled as given. */
@Composable
private fun <T> SegmentedChoice(options: List<T>, selected: T, tag: (T) -> String, label: (T) -> String, onSelect: (T) -> Unit) {
    // Exactly one button is marked selected, the first option equal to selected. itemShape(index,
    // size) rounds only the outer ends of the first and last buttons.
    SingleChoiceSegmentedButtonRow {
        // Options are laid out in list order, so for enums the order of entries decides the button
        // order.
        options.forEachIndexed { index, option ->
            SegmentedButton(
                selected = selected == option,
                onClick = { onSelect(option) },
                shape = SegmentedButtonDefaults.itemShape(index, options.size),
                modifier = Modifier.testTag(tag(option)),
            ) { Text(label(option)) }
        }
    }
}

/** A stored ARGB colour chosen from [choices], shown as a row of swatches. */
@Composable
private fun ColorChoiceItem(
    settings: SettingsStore,
    key: String,
    default: Int,
    choices: List<Int>,
    title: String,
    icon: AppIcon,
) {
    // Observed per key, so each ColorChoiceItem tracks its own setting independently of the
    // others.
    val current = rememberObservedSetting(settings, key) { it.getInt(key, default) }
    SettingItem(
        title = { Text(title) },
        icon = { Icon(icon, null) },
        description = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One swatch per choice. The selection test is plain Int equality against the
                // stored ARGB value.
                choices.forEach { argb ->
                    val selected = current.value == argb
                    // A 32dp circle filled with the colour. The selected one gets a 3dp primary
                    // ring and the rest a 1dp outline.
                    Box(
                        Modifier
                            .size(32.dp)
                            .background(Color(argb), CircleShape)
                            .border(
                                if (selected) 3.dp else 1.dp,
                                if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
                                CircleShape,
                            )
                            .clickable {
                                // Local state first so the ring moves at once, then the store
                                // write.
                                current.value = argb
                                settings.putInt(key, argb)
                            }
                            .semantics {
                                // Exposes the selection to accessibility services and tests, not
                                // only as a visual ring.
                                this.selected = selected
                                // %08X prints the Int's 32 bits as unsigned hex, so -1 reads
                                // "#FFFFFFFF" rather than a minus sign. The test tag below follows
                                // the same pattern, for example "backgroundColorLight_FFFFFFFF".
                                contentDescription = "#%08X".format(argb)
                            }
                            .testTag("${key}_%08X".format(argb)),
                        contentAlignment = Alignment.Center,
                    ) {}
                }
            }
        },
        settingKey = key,
    )
}
