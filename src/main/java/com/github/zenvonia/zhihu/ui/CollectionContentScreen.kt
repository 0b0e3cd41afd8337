/*
 * Shows one collection's items, both as a full screen and as a list reused elsewhere.
 * CollectionContentScreen wraps CollectionItemList in a top bar whose menu starts an HTML export.
 * The export runs in order: a confirmation dialog, a storage-permission check, then a coroutine
 * that calls exportToHtml while a progress bar shows; the saved path or the error ends up in a
 * result dialog. CollectionItemList loads the first page when its view model is empty and asks for
 * the next page once the last row is composed. Whenever an answer is opened, it points the shared
 * ArticleAnswerSwitchState at the collection.
 */
package com.github.zenvonia.zhihu.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.viewmodel.ArticleAnswerSwitchState
import com.github.zenvonia.zhihu.viewmodel.ArticleExporter
import com.github.zenvonia.zhihu.viewmodel.CollectionAnswerNavigator
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * A collection's items, newest page first as the site lists them; an item opens its answer or
 * article, the last visible row reads the next page. The menu exports them all to one HTML file.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CollectionContentScreen(collectionId: String) {
    val navigator = LocalNavigator.current
    val environment = rememberZhihuApiEnvironment(true)
    val messages = rememberUserMessageSink()
    val activity = LocalActivity.current
    // Keyed by collection id, the same key form CollectionBrowseScreen uses, so each collection
    // gets its own view model and keeps the pages already read.
    val viewModel = viewModel(key = "collection_$collectionId") { CollectionContentViewModel(collectionId) }
    val scope = rememberCoroutineScope()
    val singletons = ComposableSingletonsCollectionContentScreen
    var showMenu by remember { mutableStateOf(false) }
    var confirmExport by remember { mutableStateOf(false) }
    var exporting by remember { mutableStateOf(false) }
    // Non-null means the result dialog is open; it holds either the saved path or the failure
    // text.
    var exportResult by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("收藏夹内容") },
            navigationIcon = {
                IconButton(onClick = { navigator.onNavigateBack() }, content = singletons.backIcon)
            },
            actions = {
                Box {
                    IconButton(onClick = { showMenu = true }, content = singletons.moreIcon)
                    DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                        DropdownMenuItem(
                            text = singletons.exportAllHtmlText,
                            leadingIcon = singletons.htmlMenuIcon,
                            onClick = {
                                showMenu = false
                                confirmExport = true
                            },
                        )
                    }
                }
            },
        )
        // Visible from the launch of an export until it ends, whether it succeeds or fails,
        // because the finally block clears the flag.
        if (exporting) LinearProgressIndicator(Modifier.fillMaxWidth())
        CollectionItemList(viewModel)
    }

    if (confirmExport) {
        // Confirming needs an Activity for the ArticleExporter. Without one the click only closes
        // the dialog, and nothing is exported.
        AlertDialog(
            onDismissRequest = { confirmExport = false },
            icon = singletons.htmlDialogIcon,
            title = singletons.exportCollectionHtmlTitle,
            text = { Text("读取收藏夹中的全部内容，连同图片保存为一个 HTML 文件。") },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmExport = false
                        val exporter = ArticleExporter(activity ?: return@TextButton)
                        if (exporter.needsStoragePermission) {
                            // When permission is missing, the request is made and the export does
                            // not start, so the person has to confirm again after granting it.
                            exporter.requestStoragePermission()
                            return@TextButton
                        }
                        exporting = true
                        scope.launch {
                            // exportToHtml throws on any page or item error. Every ordinary
                            // exception becomes the failure text shown in the result dialog.
                            exportResult = try {
                                "已保存到 " + viewModel.exportToHtml(environment, exporter, messages)
                            } catch (e: CancellationException) {
                                // Cancellation is rethrown so that leaving the screen stops the
                                // export instead of opening a failure dialog. The finally block
                                // still clears the progress flag.
                                throw e
                            } catch (e: Exception) {
                                "导出失败：${e.message}"
                            } finally {
                                exporting = false
                            }
                        }
                    },
                    content = singletons.startExportText,
                )
            },
            dismissButton = { TextButton(onClick = { confirmExport = false }, content = singletons.cancelText) },
        )
    }
    // Kept apart from confirmExport because the confirm dialog closes as soon as the export
    // starts, while the result has to outlive it.
    exportResult?.let { result ->
        AlertDialog(
            onDismissRequest = { exportResult = null },
            icon = singletons.htmlResultIcon,
            title = singletons.exportCollectionHtmlTitle,
            text = { Text(result) },
            confirmButton = { TextButton(onClick = { exportResult = null }, content = singletons.confirmText) },
        )
    }
}

/** The items of [viewModel]'s collection, read page by page as the list reaches its end. */
@Composable
internal fun CollectionItemList(viewModel: CollectionContentViewModel) {
    val environment = rememberZhihuApiEnvironment(true)
    val navigator = LocalNavigator.current
    // Shared state holding the navigator that an opened answer steps through. It is set below
    // whenever an answer row is tapped.
    val switchState: ArticleAnswerSwitchState = koinInject()
    // Keyed on the view model, so a new collection registers its own closeable and loads its own
    // first page.
    LaunchedEffect(viewModel) {
        // Once this list is gone, answers opened elsewhere no longer step through the collection.
        viewModel.addCloseable("collection_navigator") {
            // The type check leaves alone a navigator of another kind that some other screen has
            // set since.
            if (switchState.navigator is CollectionAnswerNavigator) switchState.navigator = null
        }
        // Only an empty view model loads here; one reused from before keeps its pages.
        if (viewModel.allData.isEmpty()) viewModel.loadMore(environment)
    }
    LazyColumn(Modifier.fillMaxSize().testTag("collection_content")) {
        items(viewModel.allData) { article ->
            Text(
                article.title,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.fillMaxWidth().clickable {
                    // An answer steps through this collection's answers, whatever their questions.
                    if (article.type == ArticleType.Answer) {
                        // Set before navigating so the opened answer finds it. Tapping an article
                        // leaves the current navigator as it was.
                        switchState.navigator = CollectionAnswerNavigator(viewModel.collectionId, "收藏夹", environment)
                    }
                    navigator.onNavigate(article)
                }
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            )
            // Composing the last row asks for the next page. Keying the effect on the list size
            // makes it fire once per count: with 20 items it loads once, and it fires again only
            // when the count grows to 40. isEnd stops it.
            if (article == viewModel.allData.last() && !viewModel.isEnd) {
                LaunchedEffect(viewModel.allData.size) { viewModel.loadMore(environment) }
            }
        }
        viewModel.errorMessage?.let { message ->
            item(key = "error") {
                Text(message, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
            }
        }
    }
}
