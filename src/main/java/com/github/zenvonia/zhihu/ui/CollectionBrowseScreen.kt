/*
 * Shows the signed-in person's collections one at a time. It loads the collection list into a
 * MyCollectionsViewModel once and picks the shown collection by a saved id, falling back to the
 * first. It hands that collection's items to CollectionItemList through a view model keyed by the
 * collection id. The top-bar dropdown sets the saved id, and the delete dialog clears it before
 * launching the deletion, so the view falls back to the first remaining collection.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import kotlinx.coroutines.launch

/**
 * The MyCollections tab with direct browsing on: one collection's items at once (the first until
 * another is picked), a button that switches between the collections and one that deletes the
 * shown collection.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CollectionBrowseScreen(innerPadding: PaddingValues) {
    val environment = rememberZhihuApiEnvironment(true)
    val collections: MyCollectionsViewModel = viewModel { MyCollectionsViewModel() }
    val scope = rememberCoroutineScope()
    // Supplies the fixed icon and text lambdas passed as content below.
    val singletons = ComposableSingletonsCollectionBrowseScreen
    // Survives configuration changes. Null, or an id no longer in the list, means the first
    // collection is shown.
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    var switching by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    // Keyed on Unit, so it runs once each time the screen enters composition. The emptiness check
    // keeps a view model that already holds collections from loading again.
    LaunchedEffect(Unit) {
        if (collections.allData.isEmpty()) collections.load(environment)
    }
    // Null only while the list is empty, which hides both the delete button and the item list.
    val current = collections.allData.firstOrNull { it.id == selectedId } ?: collections.allData.firstOrNull()

    Column(Modifier.fillMaxSize().padding(innerPadding)) {
        TopAppBar(
            title = { Text(current?.title ?: "我的收藏夹") },
            actions = {
                Box {
                    IconButton(onClick = { switching = true }, content = singletons.switchCollectionIcon)
                    DropdownMenu(expanded = switching, onDismissRequest = { switching = false }) {
                        collections.allData.forEach { collection ->
                            DropdownMenuItem(
                                text = { Text(collection.title) },
                                leadingIcon = singletons.collectionIcon,
                                onClick = {
                                    selectedId = collection.id
                                    switching = false
                                },
                            )
                        }
                    }
                }
                if (current != null) IconButton(onClick = { deleting = true }, content = singletons.deleteIcon)
            },
        )
        // The key gives each collection its own CollectionContentViewModel, so switching back
        // shows the items already read instead of starting over. It uses the same key form as
        // CollectionContentScreen.
        current?.let { collection ->
            CollectionItemList(viewModel(key = "collection_${collection.id}") { CollectionContentViewModel(collection.id) })
        }
        collections.errorMessage?.let { Text(it, Modifier.padding(16.dp)) }
    }

    if (deleting && current != null) {
        // Confirming clears selectedId so the view falls back to the first collection. The
        // collection leaves the list only once the site accepts the deletion.
        AlertDialog(
            onDismissRequest = { deleting = false },
            icon = singletons.deleteIcon,
            title = singletons.deleteCollectionTitle,
            text = { Text("删除「${current.title}」及其中的收藏？") },
            confirmButton = {
                TextButton(onClick = {
                    deleting = false
                    selectedId = null
                    scope.launch { collections.delete(environment, current.id) }
                }) { Text("删除") }
            },
            dismissButton = { TextButton(onClick = { deleting = false }, content = singletons.cancelText) },
        )
    }
}
