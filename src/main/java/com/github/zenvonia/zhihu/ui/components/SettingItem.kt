package com.github.zenvonia.zhihu.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.testTag

/**
 * The key of the setting a settings screen was opened to show. The [SettingItem] with that key
 * scrolls into view and pulses ([highlightAnimation]).
 */
val LocalHighlightedSetting = compositionLocalOf<String?> { null }

/**
 * The key the settings search leaves for a screen whose route carries no setting, such as
 * reading settings; the screen [take]s it when it opens.
 */
object PendingSettingHighlight {
    private var key: String? = null

    fun set(key: String) {
        this.key = key
    }

    fun take(): String? = key.also { key = null }
}

/**
 * One row of a settings screen: title, optional description, leading icon and end content (a
 * switch, a value, an arrow). With [onClick] the whole row is clickable. [settingKey] names the
 * stored setting, for the search's highlight and the test tag `setting_<key>`.
 */
@Composable
fun SettingItem(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    description: (@Composable () -> Unit)? = null,
    icon: (@Composable () -> Unit)? = null,
    endContent: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    settingKey: String? = null,
) {
    val isTarget = settingKey != null && settingKey == LocalHighlightedSetting.current
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val highlightAlpha = remember { Animatable(0f) }
    LaunchedEffect(isTarget) {
        highlightAnimation(isTarget, bringIntoViewRequester, highlightAlpha)
    }
    val highlightColor = MaterialTheme.colorScheme.primary
    ListItem(
        headlineContent = title,
        supportingContent = description,
        leadingContent = icon,
        trailingContent = endContent,
        colors = ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
        modifier = modifier
            .fillMaxWidth()
            .bringIntoViewRequester(bringIntoViewRequester)
            .then(if (settingKey != null) Modifier.testTag("setting_$settingKey") else Modifier)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .drawWithContent {
                drawContent()
                drawRect(highlightColor, alpha = highlightAlpha.value)
            },
    )
}

/**
 * Setting items stacked with the segmented gap between them ([SettingItemGroupPolicy]), in one
 * rounded card.
 */
@Composable
fun SettingItemGroup(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Layout(
        content = content,
        modifier = modifier.clip(MaterialTheme.shapes.large),
        measurePolicy = SettingItemGroupPolicy,
    )
}
