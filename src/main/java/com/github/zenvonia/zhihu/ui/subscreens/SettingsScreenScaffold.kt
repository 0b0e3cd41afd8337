/*
 * Shared building blocks for the settings subscreens: a scaffold, a group heading and a stored
 * on/off row. SettingsScreenScaffold gives a top bar whose back button calls the navigator, a
 * padded scrolling column for the caller's content, and the highlighted setting key through
 * LocalHighlightedSetting to the SettingItem rows inside. SwitchSettingItem ties one boolean key
 * in a SettingsStore to a Switch. It keeps a remembered state for the UI and writes each change
 * back to the store, so the screen and the store stay in step.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.icons.AppIcon
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.ui.components.LocalHighlightedSetting
import com.github.zenvonia.zhihu.ui.components.SettingItem
import com.github.zenvonia.zhihu.ui.components.rememberObservedSetting

/**
 * A settings screen: top bar with [title] and back, then [content] scrolling in a column. The
 * item whose key is [highlightedSetting] is highlighted.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SettingsScreenScaffold(
    title: String,
    screenTag: String,
    highlightedSetting: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Read once per composition; the back button's lambda captures this navigator.
    val navigator = LocalNavigator.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = { navigator.onNavigateBack() }) {
                        Icon(AppIcons.ArrowBack, "返回")
                    }
                },
            )
        },
    ) { innerPadding ->
        CompositionLocalProvider(LocalHighlightedSetting provides highlightedSetting) {
            // padding(innerPadding) comes before verticalScroll, so the scrolling viewport sits
            // below the top bar. The second padding comes after it, so the 16/8 dp margins scroll
            // with the content. The test tag lets UI tests find the whole screen by screenTag.
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .testTag(screenTag),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = content,
            )
        }
    }
}

/** A group title above a [com.github.zenvonia.zhihu.ui.components.SettingItemGroup]. */
@Composable
internal fun SettingsGroupTitle(text: String) {
    // Uses the theme's small title style in the primary color. The 16 dp start inset lines the
    // heading up with the group it labels.
    Text(
        text,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 16.dp, top = 8.dp),
    )
}

/** A stored on/off setting as a row with a switch; the whole row toggles it. */
@Composable
internal fun SwitchSettingItem(
    settings: SettingsStore,
    key: String,
    default: Boolean,
    title: String,
    icon: AppIcon,
    description: String? = null,
) {
    // The reader lambda falls back to default when the store yields it for key. The returned state
    // is written below, so the switch moves without waiting for the store.
    val checked = rememberObservedSetting(settings, key) { it.getBoolean(key, default) }
    // Used by both the Switch and the row click, so both paths do the same two steps. The local
    // state changes first and is then persisted under key.
    val toggle = { value: Boolean ->
        checked.value = value
        settings.putBoolean(key, value)
    }
    // settingKey lets the row compare itself with LocalHighlightedSetting. The row click passes
    // the negation of the current value, so from false the value becomes true, while the Switch
    // passes the new value itself.
    SettingItem(
        title = { Text(title) },
        description = description?.let { { Text(it) } },
        icon = { Icon(icon, null) },
        endContent = { Switch(checked = checked.value, onCheckedChange = toggle) },
        onClick = { toggle(!checked.value) },
        settingKey = key,
    )
}
