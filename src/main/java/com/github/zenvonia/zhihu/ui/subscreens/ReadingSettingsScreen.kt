/*
 * Builds the reading settings page from generic rows, each reading and writing one SettingsStore
 * key with a default. Font size and line height are observed a second time at the top level, so
 * the preview text follows the sliders as they move. PercentSliderItem rounds each slider position
 * to a multiple of 5 and writes to the store only when that rounded value changes.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.github.zenvonia.zhihu.icons.AppIcon
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.ui.article.PREF_HORIZONTAL_ANSWER_SWITCH
import com.github.zenvonia.zhihu.ui.components.DEFAULT_FAB_OPACITY
import com.github.zenvonia.zhihu.ui.components.DEFAULT_PAGE_TURN_PERCENT
import com.github.zenvonia.zhihu.ui.components.DEFAULT_PAGE_TURN_SWITCH_ANSWER
import com.github.zenvonia.zhihu.ui.components.DEFAULT_SHOW_PAGE_TURN_GUIDE
import com.github.zenvonia.zhihu.ui.components.PREF_FAB_OPACITY
import com.github.zenvonia.zhihu.ui.components.PREF_PAGE_TURN_PERCENT
import com.github.zenvonia.zhihu.ui.components.PREF_PAGE_TURN_SWITCH_ANSWER
import com.github.zenvonia.zhihu.ui.components.PREF_SHOW_PAGE_TURN_FAB
import com.github.zenvonia.zhihu.ui.components.PREF_SHOW_PAGE_TURN_GUIDE
import com.github.zenvonia.zhihu.ui.components.PREF_VOLUME_KEY_PAGE_TURN
import com.github.zenvonia.zhihu.ui.components.PendingSettingHighlight
import com.github.zenvonia.zhihu.ui.components.SettingItem
import com.github.zenvonia.zhihu.ui.components.SettingItemGroup
import com.github.zenvonia.zhihu.ui.components.rememberObservedSetting
import org.koin.compose.koinInject
import kotlin.math.roundToInt

/**
 * Reading: the answer text's font size, line height and block spacing (percentages, read by
 * RenderMarkdown) and page turning. Its route has no setting field, so a highlight asked for by
 * the settings search comes through [PendingSettingHighlight].
 */
@Composable
fun ReadingSettingsScreen() {
    val settings: SettingsStore = koinInject()
    // Taken inside remember, so the pending highlight is fetched on the first composition only and
    // recompositions don't ask for it again.
    val highlighted = remember { PendingSettingHighlight.take() }
    // These use the same defaults as the slider rows below, 100 and 160, so the preview matches
    // the sliders before anything is stored.
    val fontSize = rememberObservedSetting(settings, "contentFontSize") { it.getInt("contentFontSize", 100) }
    val lineHeight = rememberObservedSetting(settings, "contentLineHeight") { it.getInt("contentLineHeight", 160) }

    SettingsScreenScaffold("阅读设置", "reading_settings", highlighted) {
        SettingsGroupTitle("正文")
        SettingItemGroup {
            // Every range passed here starts on a multiple of 5 and spans a multiple of 5, so
            // rounded slider values stay inside the range.
            PercentSliderItem(settings, "contentFontSize", 100, 50..200, "字体大小", AppIcons.FormatSize)
            PercentSliderItem(settings, "contentLineHeight", 160, 100..250, "行高", AppIcons.FormatLineSpacing)
            PercentSliderItem(settings, "contentBlockSpacing", 100, 0..300, "段落间距", AppIcons.FormatParagraph)
            SwitchSettingItem(settings, "useLorrevexRenderer", false, "使用 Lorrevex 排版", AppIcons.FormatSize)
        }
        // The same sizes RenderMarkdown gives the body text.
        val previewSize = 16.sp * fontSize.value / 100f
        // At 120% font size and 160% line height the preview is 16 × 1.2 = 19.2 sp, with a line
        // height of 19.2 × 1.6 = 30.72 sp.
        Text(
            "预览：知乎，有问题就会有答案。这段文字按当前的字体大小和行高显示。",
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = previewSize,
                lineHeight = previewSize * lineHeight.value / 100f,
            ),
            modifier = Modifier.padding(horizontal = 16.dp).testTag("reading_preview"),
        )
        SettingsGroupTitle("翻页")
        SettingItemGroup {
            SwitchSettingItem(settings, PREF_SHOW_PAGE_TURN_FAB, false, "显示翻页按钮", AppIcons.TouchApp)
            SwitchSettingItem(settings, PREF_VOLUME_KEY_PAGE_TURN, false, "音量键翻页", AppIcons.VolumeUp)
            SwitchSettingItem(settings, PREF_HORIZONTAL_ANSWER_SWITCH, false, "左右滑动切换回答", AppIcons.SwipeLeft)
            SwitchSettingItem(
                settings, PREF_PAGE_TURN_SWITCH_ANSWER, DEFAULT_PAGE_TURN_SWITCH_ANSWER,
                "翻到尽头时切换回答", AppIcons.SwipeVertical,
            )
            SwitchSettingItem(
                settings, PREF_SHOW_PAGE_TURN_GUIDE, DEFAULT_SHOW_PAGE_TURN_GUIDE,
                "显示翻页参考线", AppIcons.HorizontalRule,
            )
            PercentSliderItem(
                settings, PREF_PAGE_TURN_PERCENT, DEFAULT_PAGE_TURN_PERCENT, 50..100,
                "每次翻页的距离", AppIcons.SwapVert,
            )
            PercentSliderItem(settings, PREF_FAB_OPACITY, DEFAULT_FAB_OPACITY, 10..100, "按钮不透明度", AppIcons.Opacity)
        }
    }
}

/** A stored percentage chosen with a slider in steps of 5 within [range]. */
@Composable
private fun PercentSliderItem(
    settings: SettingsStore,
    key: String,
    default: Int,
    range: IntRange,
    title: String,
    icon: AppIcon,
) {
    // The observed value is both what the slider shows and what each move is compared against, so
    // the title updates as soon as it is set here.
    val value = rememberObservedSetting(settings, key) { it.getInt(key, default) }
    SettingItem(
        title = { Text("$title  ${value.value}%") },
        icon = { Icon(icon, null) },
        description = {
            Column {
                // steps counts the stops between the two ends: 50..200 gives 150 / 5 − 1 = 29, so
                // 31 positions 5 apart.
                Slider(
                    value = value.value.toFloat(),
                    onValueChange = { new ->
                        val stepped = (new / 5f).roundToInt() * 5
                        if (stepped != value.value) {
                            // A drag to 123.4 rounds to 25 × 5 = 125; the store is written only
                            // when this rounded value differs from the current one, so movement
                            // within one step causes no write.
                            value.value = stepped
                            settings.putInt(key, stepped)
                        }
                    },
                    valueRange = range.first.toFloat()..range.last.toFloat(),
                    steps = (range.last - range.first) / 5 - 1,
                    modifier = Modifier.testTag("slider_$key"),
                )
            }
        },
        settingKey = key,
    )
}
