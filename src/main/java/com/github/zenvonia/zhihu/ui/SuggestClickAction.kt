/*
 * Keeps a capped, newest-first search history in settings as a JSON array and mirrors it in a
 * snapshot list that screens render; each write here updates both. SuggestClickAction packages a
 * suggestion tap as a plain function, so it can be passed directly as a click handler.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.navigation.Search
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.viewmodel.feed.SearchSuggestItem
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** The settings key holding the search history, a JSON array of queries, newest first. */
const val SEARCH_HISTORY_KEY = "searchHistory"

private const val SEARCH_HISTORY_LIMIT = 20

private val historySerializer = ListSerializer(String.serializer())

/**
 * A missing key decodes from "[]" to an empty list, and unparsable stored text also yields an
 * empty list instead of an exception.
 */
fun loadSearchHistory(settings: SettingsStore): List<String> =
    runCatching { ZhihuJson.json.decodeFromString(historySerializer, settings.getString(SEARCH_HISTORY_KEY, "[]")) }
        .getOrDefault(emptyList())

/**
 * Puts [query] first in [history] (once) and stores the list.
 */
fun addSearchHistory(settings: SettingsStore, history: SnapshotStateList<String>, query: String) {
    // Removing first moves a repeated query to the top instead of duplicating it: ["b","a"] plus
    // "a" becomes ["a","b"]. Past the limit of 20, the oldest entries are dropped from the end.
    history.remove(query)
    history.add(0, query)
    while (history.size > SEARCH_HISTORY_LIMIT) history.removeAt(history.lastIndex)
    settings.putString(SEARCH_HISTORY_KEY, ZhihuJson.json.encodeToString(historySerializer, history.toList()))
}

fun clearSearchHistory(settings: SettingsStore, history: SnapshotStateList<String>) {
    history.clear()
    settings.putString(SEARCH_HISTORY_KEY, "[]")
}

/**
 * A tapped suggestion: hides the keyboard and the history, records the query and opens its results
 * as a new [Search].
 */
class SuggestClickAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val item: SearchSuggestItem,
    private val focusManager: FocusManager,
    private val showSearchHistory: MutableState<Boolean>,
    private val searchHistoryItems: SnapshotStateList<String>,
    private val settings: SettingsStore,
    private val navigator: Navigator,
    private val search: Search,
) : () -> Unit {
    /**
     * Unlike submit on the search screen, this does not search in place. It pushes a copy of the
     * current route with only the query replaced.
     */
    override fun invoke() {
        keyboardController?.hide()
        focusManager.clearFocus()
        showSearchHistory.value = false
        addSearchHistory(settings, searchHistoryItems, item.query)
        navigator.onNavigate(search.copy(query = item.query))
    }
}
