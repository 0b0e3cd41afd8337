/*
 * Shows the signed-in account's collection list, or gives the whole tab to CollectionBrowseScreen
 * when the preference is on. The list, its error text and all requests belong to
 * MyCollectionsViewModel; the screen itself holds only dialog state: a creating flag and the
 * collection waiting for a delete confirmation. Creating a collection calls create and then
 * refresh only when create reports success. Deleting calls delete with no refresh here, so the
 * list changes after a delete only through whatever delete does. The composable slots are
 * top-level vals, so every recomposition reuses the same lambda instances.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.CollectionContent
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import kotlinx.coroutines.launch

private val collectionScreenTitle: @Composable () -> Unit = {
    Text(
        text = "我的收藏夹",
        modifier = Modifier.testTag("collection_screen_title"),
    )
}
private val collectionScreenBackIcon: @Composable () -> Unit = { Icon(AppIcons.ArrowBack, "返回") }
private val collectionScreenAddIcon: @Composable () -> Unit = {
    Icon(
        AppIcons.Add,
        contentDescription = "新建收藏夹",
    )
}
/**
 * The description is null because the dialog's title beside this icon already gives the text.
 */
private val collectionScreenDeleteIcon: @Composable () -> Unit = { Icon(AppIcons.Delete, null) }
private val collectionScreenDeleteText: @Composable () -> Unit = { Text("删除收藏夹") }
/**
 * The receiver is RowScope because TextButton's content slot is a RowScope lambda; both dialogs'
 * cancel buttons share this one.
 */
private val collectionScreenCancelText: @Composable RowScope.() -> Unit = { Text("取消") }

/**
 * The MyCollections tab: the signed-in person's collections; one opens its contents, the add
 * button creates one ("新建收藏夹") and each row's delete button removes one after a confirmation.
 * With the "collectionDirectBrowse" setting on, [CollectionBrowseScreen] shows instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CollectionScreen(innerPadding: PaddingValues) {
    val preferences = rememberAndroidZhihuMainPreferenceState()
    // Read again on return, so a change made in the appearance settings shows.
    LifecycleResumeEffect(preferences) {
        preferences.reload()
        // LifecycleResumeEffect requires an onPauseOrDispose result, and nothing here needs
        // undoing on pause.
        onPauseOrDispose { }
    }
    // Returning here skips all the state below, so no view model, request or dialog is set up
    // while the browse screen is shown.
    if (preferences.snapshot.collectionDirectBrowseEnabled) {
        CollectionBrowseScreen(innerPadding)
        return
    }
    // true asks for an authenticated environment, as the collections belong to the signed-in
    // account.
    val environment = rememberZhihuApiEnvironment(true)
    val navigator = LocalNavigator.current
    // The view model outlives recomposition, so the list survives leaving and returning without a
    // new request.
    val viewModel: MyCollectionsViewModel = viewModel { MyCollectionsViewModel() }
    val scope = rememberCoroutineScope()
    var creating by remember { mutableStateOf(false) }
    // Non-null means the confirmation dialog is open for this collection.
    var deleting by remember { mutableStateOf<DataHolder.Collection?>(null) }

    // With the Unit key this runs once per entry into composition; the isEmpty check skips the
    // reload when the view model already holds rows, while an account with no collections asks
    // again on each entry.
    LaunchedEffect(Unit) {
        if (viewModel.allData.isEmpty()) viewModel.load(environment)
    }

    Column(Modifier.fillMaxSize().padding(innerPadding)) {
        TopAppBar(
            title = collectionScreenTitle,
            actions = { IconButton(onClick = { creating = true }, content = collectionScreenAddIcon) },
        )
        LazyColumn(Modifier.fillMaxSize().testTag("collection_list")) {
            // Keying by id keeps each row tied to its collection when the list changes; LazyColumn
            // throws on duplicate keys.
            items(viewModel.allData, key = { it.id }) { collection ->
                Row(
                    Modifier.fillMaxWidth().clickable { navigator.onNavigate(CollectionContent(collection.id)) }
                        .padding(start = 16.dp, top = 4.dp, bottom = 4.dp),
                ) {
                    Column(Modifier.weight(1f).padding(vertical = 8.dp)) {
                        Text(collection.title, style = MaterialTheme.typography.titleSmall)
                        Text("${collection.answerCount} 个回答", style = MaterialTheme.typography.bodySmall)
                    }
                    // This only opens the confirmation, and nothing is sent until the user
                    // confirms.
                    IconButton(onClick = { deleting = collection }) { Icon(AppIcons.Delete, "删除") }
                }
            }
            // The error line comes after any rows already loaded, under a fixed key.
            viewModel.errorMessage?.let { message ->
                item(key = "error") {
                    Text(message, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }

    if (creating) {
        // This state is remembered inside the if, so it is dropped when the dialog closes, and
        // each new dialog starts with an empty title.
        var title by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { creating = false },
            title = { Text("新建收藏夹") },
            text = { OutlinedTextField(title, { title = it }, label = { Text("标题") }, singleLine = true) },
            confirmButton = {
                TextButton(
                    enabled = title.isNotBlank(),
                    onClick = {
                        creating = false
                        scope.launch { if (viewModel.create(environment, title.trim())) viewModel.refresh(environment) }
                    },
                ) { Text("创建") }
            },
            dismissButton = { TextButton(onClick = { creating = false }, content = collectionScreenCancelText) },
        )
    }
    // The collection is captured here, so the confirm button deletes the one shown even though
    // deleting is cleared before the request starts.
    deleting?.let { collection ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            icon = collectionScreenDeleteIcon,
            title = collectionScreenDeleteText,
            text = { Text("删除「${collection.title}」及其中的收藏？") },
            confirmButton = {
                TextButton(onClick = {
                    deleting = null
                    scope.launch { viewModel.delete(environment, collection.id) }
                }) { Text("删除") }
            },
            dismissButton = { TextButton(onClick = { deleting = null }, content = collectionScreenCancelText) },
        )
    }
}
