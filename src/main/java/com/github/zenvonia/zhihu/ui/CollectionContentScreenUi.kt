package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment

/**
 * A collection's items, newest page first as the site lists them; an item opens its answer or
 * article, the last visible row reads the next page. (Not in CollectionContentScreen.kt: the compose
 * compiler would name this file's singletons like the hand-written ComposableSingletons class.)
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CollectionContentScreen(collectionId: String) {
    val environment = rememberZhihuApiEnvironment(true)
    val navigator = LocalNavigator.current
    val viewModel = viewModel(key = "collection_$collectionId") { CollectionContentViewModel(collectionId) }

    LaunchedEffect(collectionId) {
        if (viewModel.allData.isEmpty()) viewModel.loadMore(environment)
    }

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("收藏夹内容") },
            navigationIcon = {
                IconButton(
                    onClick = { navigator.onNavigateBack() },
                    content = `ComposableSingletons$CollectionContentScreenKt`.`lambda$_1091956822`,
                )
            },
        )
        LazyColumn(Modifier.fillMaxSize().testTag("collection_content")) {
            items(viewModel.allData) { article ->
                Text(
                    article.title,
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.fillMaxWidth().clickable { navigator.onNavigate(article) }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                )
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
}
