/*
 * Drives the search page from a retained SearchViewModel and three pieces of local state: the
 * field text, whether history may show, and a snapshot copy of the stored history. Each
 * composition picks one of three lists for the LazyColumn. It shows results when the trimmed text
 * equals the view model's query, history plus hot searches when the field is blank, and
 * suggestions otherwise. The keyboard action, the search icon, a history row and a hot-search row
 * all go through submit, which records the query before searching. Effects load the route query
 * and hot searches once, debounce suggestions, and page results in as the list nears its end.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.Search
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.ui.components.AppLoadingIndicator
import com.github.zenvonia.zhihu.viewmodel.feed.SearchEntity
import com.github.zenvonia.zhihu.viewmodel.feed.SearchViewModel
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import kotlinx.coroutines.delay
import org.koin.compose.koinInject

/**
 * Matches any run from '<' to the next '>', so replacing it with nothing turns '<em>Kotlin</em>
 * tips' into 'Kotlin tips'. Entities such as '&amp;' are left as they are.
 */
private val htmlTag = Regex("<[^>]+>")

/**
 * Search: with an empty field, the search history and the hot searches; while typing, suggestions
 * (a tapped one opens its results as a new [Search]); after searching, the results by kind, each
 * opening its page. [search]'s query, when not empty, is searched at once.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(search: Search) {
    val settings: SettingsStore = koinInject()
    val environment = rememberZhihuApiEnvironment(true)
    val navigator = LocalNavigator.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val viewModel: SearchViewModel = viewModel { SearchViewModel() }
    // Saved across configuration changes and seeded once from the route's query. Later
    // recompositions with a different search do not reset it.
    var text by rememberSaveable { mutableStateOf(search.query) }
    // Not saveable, unlike text, so it starts true again whenever this state is recreated. Submit
    // sets it false, and clearing the field sets it true again.
    val showSearchHistory = remember { mutableStateOf(true) }
    // Read from settings once into a snapshot list, so addSearchHistory and clearSearchHistory
    // redraw the rows as they also write the store.
    val history = remember { loadSearchHistory(settings).toMutableStateList() }
    val listState = rememberLazyListState()
    // Results show only while the view model holds a query and the trimmed field still matches it.
    // With query "cat", a field of " cat " shows results, while typing "cats" switches to
    // suggestions without discarding the loaded results.
    val showingResults = viewModel.query.isNotEmpty() && text.trim() == viewModel.query

    // Blank or whitespace-only queries are ignored. Otherwise the field is replaced with the
    // trimmed query, and the history entry is written before the search starts.
    val submit: (String) -> Unit = { query ->
        if (query.isNotBlank()) {
            // The keyboard is hidden and focus cleared first, so the results are not left under an
            // open keyboard.
            keyboardController?.hide()
            focusManager.clearFocus()
            showSearchHistory.value = false
            text = query.trim()
            addSearchHistory(settings, history, query.trim())
            viewModel.search(environment, query)
        }
    }
    // Keyed on Unit, so it runs once per entry into composition. The retained view model's
    // non-empty query keeps a return to this screen from searching the route query again, and hot
    // searches are fetched only while none are held.
    LaunchedEffect(Unit) {
        if (search.query.isNotBlank() && viewModel.query.isEmpty()) viewModel.search(environment, search.query)
        if (viewModel.hotSearches.isEmpty()) viewModel.loadHotSearches(environment)
    }
    // Suggestions follow the text once typing pauses.
    LaunchedEffect(text, showingResults) {
        if (showingResults || text.isBlank()) {
            viewModel.suggestions.clear()
        } else {
            // Each change of text or showingResults cancels the running effect, so this delay acts
            // as a debounce. Typing "k", "ko", "kot" within 300 ms of each other sends a single
            // request, for "kot".
            delay(300)
            viewModel.loadSuggestions(environment, text)
        }
    }
    // derivedStateOf turns per-scroll layout changes into one boolean, so its readers react only
    // when it flips. It becomes true once the last visible index reaches the third item from the
    // end: with 20 items, status row included, seeing index 17 is enough. An empty list is never
    // near its end.
    val nearEnd by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            info.totalItemsCount > 0 && (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 3
        }
    }
    // Runs whenever nearEnd or showingResults changes. It asks for more only when results already
    // hold items, which leaves the first page to search.
    LaunchedEffect(nearEnd, showingResults) {
        if (nearEnd && showingResults && viewModel.allData.isNotEmpty()) viewModel.loadMore(environment)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                navigationIcon = {
                    IconButton(onClick = { navigator.onNavigateBack() }) {
                        Icon(AppIcons.ArrowBack, contentDescription = "返回")
                    }
                },
                title = {
                    TextField(
                        value = text,
                        onValueChange = {
                            text = it
                            if (it.isBlank()) showSearchHistory.value = true
                        },
                        modifier = Modifier.fillMaxWidth().testTag("search_field"),
                        placeholder = { Text("搜索") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { submit(text) }),
                    )
                },
                actions = {
                    IconButton(onClick = { submit(text) }, modifier = Modifier.testTag("search_submit")) {
                        Icon(AppIcons.Search, contentDescription = "搜索")
                    }
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize().padding(innerPadding).testTag("search_list"),
        ) {
            // Exactly one branch renders: results, the blank-field lists, or suggestions for any
            // other text.
            when {
                showingResults -> {
                    // Tapping a result navigates only when the entity has a destination; a result
                    // without one does nothing.
                    items(viewModel.allData, key = SearchEntityIdGetter) { entity ->
                        SearchResultRow(entity) { entity.navDestination?.let { navigator.onNavigate(it) } }
                    }
                    // A single trailing row under a fixed key. It shows loading first, then an
                    // error, then the empty-result notice, and renders nothing when none applies.
                    // It still counts toward nearEnd's item total.
                    item(key = "status") {
                        when {
                            viewModel.isLoading -> AppLoadingIndicator(Modifier.padding(16.dp))
                            viewModel.errorMessage != null -> Text(
                                viewModel.errorMessage.orEmpty(),
                                modifier = Modifier.padding(16.dp),
                                color = MaterialTheme.colorScheme.error,
                            )
                            viewModel.isEnd && viewModel.allData.isEmpty() -> Text("没有找到相关内容", modifier = Modifier.padding(16.dp))
                        }
                    }
                }
                text.isBlank() -> {
                    if (showSearchHistory.value && history.isNotEmpty()) {
                        item(key = "history_title") {
                            Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text("搜索历史", style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                                TextButton(onClick = { clearSearchHistory(settings, history) }) { Text("清空") }
                            }
                        }
                        // Iterates a copy of the snapshot list. The keys need distinct queries,
                        // which addSearchHistory keeps by removing an existing copy before
                        // inserting.
                        items(history.toList(), key = { "history_$it" }) { query ->
                            Row(
                                Modifier.fillMaxWidth().clickable { submit(query) }.padding(horizontal = 16.dp, vertical = 10.dp)
                                    .testTag("search_history_$query"),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(AppIcons.History, null, Modifier.width(28.dp), MaterialTheme.colorScheme.onSurfaceVariant)
                                Text(query, style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    }
                    if (viewModel.hotSearches.isNotEmpty()) {
                        item(key = "hot_title") {
                            Text("热搜", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(16.dp, 12.dp))
                        }
                    }
                    // Rendered even when history is hidden. The rank shown is the zero-based index
                    // plus one, and a label appears only when the item carries one.
                    itemsIndexed(viewModel.hotSearches, key = { _, item -> "hot_${item.query}" }) { index, item ->
                        Row(
                            Modifier.fillMaxWidth().clickable { submit(item.query) }.padding(horizontal = 16.dp, vertical = 10.dp)
                                .testTag("hot_search_${item.query}"),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("${index + 1}", color = MaterialTheme.colorScheme.primary, modifier = Modifier.width(28.dp))
                            Text(item.query, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                            if (item.label.isNotEmpty()) Text(item.label, color = MaterialTheme.colorScheme.error)
                            Spacer(Modifier.width(8.dp))
                            Text(item.hotShow, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
                else -> {
                    val rowContent = SearchSuggestRowContent(
                        viewModel.suggestions,
                        keyboardController,
                        focusManager,
                        settings,
                        navigator,
                        search,
                        showSearchHistory,
                        history,
                    )
                    // Suggestion rows are looked up by index in the shared content object, so
                    // their count follows viewModel.suggestions, which the debounce effect clears.
                    items(viewModel.suggestions.size) { index -> with(rowContent) { invoke(index) } }
                }
            }
        }
    }
}

/** One result: its kind, title (a person's name) and excerpt or headline. */
@Composable
private fun SearchResultRow(entity: SearchEntity, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp)
            .testTag("search_result_${entity.type}_${entity.id}"),
    ) {
        Text(entity.kindLabel, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
        Text(entity.displayTitle.replace(htmlTag, ""), style = MaterialTheme.typography.titleMedium)
        // People results show their headline and every other kind shows its excerpt. Both pass
        // through the tag stripper, and a detail that is blank after stripping, such as '<br>', is
        // left out.
        val detail = (if (entity.type == "people") entity.headline else entity.excerpt).replace(htmlTag, "")
        if (detail.isNotBlank()) {
            Text(detail, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}
