/*
 * Draws one search suggestion row inside a lazy list, given the row's index into items. The item
 * is cast to SearchSuggestItem. A remembered SuggestClickAction is built from the keyboard, focus,
 * settings, navigator, search and search-history state the class holds. The row shows a search
 * icon, the query text and, when one exists, a small remote label image.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.navigation.Search
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.viewmodel.feed.SearchSuggestItem

/**
 * Holds the screen-level collaborators and shared history state that each row needs, so invoke
 * only has to take an index.
 */
class SearchSuggestRowContent(
    private val items: List<Any?>,
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val settings: SettingsStore,
    private val navigator: Navigator,
    private val search: Search,
    private val showSearchHistory: MutableState<Boolean>,
    private val searchHistoryItems: SnapshotStateList<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Every entry in items must be a SearchSuggestItem, since any other type throws
        // ClassCastException; an index outside the list also throws.
        val item = items[index] as SearchSuggestItem
        // The action is rebuilt whenever a collaborator or the item changes. showSearchHistory and
        // searchHistoryItems are not remember keys, so the action keeps the state objects it first
        // captured.
        val onClick = remember(keyboardController, focusManager, settings, navigator, search, item) {
            SuggestClickAction(
                keyboardController,
                item,
                focusManager,
                showSearchHistory,
                searchHistoryItems,
                settings,
                navigator,
                search,
            )
        }
        // Suggest row: icon, query and optional label image
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .testTag("search_suggest_${item.query}"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With a null content description, accessibility services do not announce the icon.
            Icon(
                AppIcons.Search,
                null,
                Modifier.width(28.dp).size(18.dp),
                MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(item.query, style = MaterialTheme.typography.bodyMedium)
                // The label image appears only when iconUrl is non-empty. item.label is its
                // content description, and with only the height fixed at 14.dp, the width follows
                // the image.
                if (item.iconUrl.isNotEmpty()) {
                    Spacer(Modifier.width(4.dp))
                    AsyncImage(model = item.iconUrl, contentDescription = item.label, modifier = Modifier.height(14.dp))
                }
            }
            // The weighted spacer fills the row's leftover width, keeping the icon and text at the
            // start.
            Spacer(Modifier.weight(1f))
        }
    }
}
