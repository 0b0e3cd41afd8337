/*
 * Stacks a top bar with a clear button above LegacyLocalHistoryScreen, with storage and settings
 * taken from Koin. Clearing is a suspend call on the HistoryViewModel, run in a coroutine scope
 * tied to this screen.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.data.HistoryStorage
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.viewmodel.feed.HistoryViewModel
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/** The History tab: [LegacyLocalHistoryScreen] under a bar whose button clears the history. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(innerPadding: PaddingValues) {
    // Both dependencies feed the view model factory, which runs only when no HistoryViewModel
    // exists yet for this owner.
    val storage: HistoryStorage = koinInject()
    val settingsStore: SettingsStore = koinInject()
    // The same instance as the list's own, so clearing empties what it shows.
    val viewModel: HistoryViewModel = viewModel { HistoryViewModel(settingsStore, storage) }
    // This scope ends with the screen's composition, so leaving the screen cancels a clear that is
    // still running.
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().padding(innerPadding)) {
        TopAppBar(
            title = { Text("浏览历史") },
            actions = {
                IconButton(onClick = { scope.launch { viewModel.clearHistory() } }) {
                    Icon(AppIcons.DeleteSweep, contentDescription = "清空历史")
                }
            },
        )
        // Empty padding, because the Column has already applied innerPadding; passing it again
        // would inset the list twice.
        LegacyLocalHistoryScreen(PaddingValues())
    }
}
