/*
 * Shows one column: a header with details and a follow button, its pinned articles, then its other
 * articles loaded page by page. A ColumnViewModel keyed by the column id holds all of this state.
 * On entry one effect loads the details and then the pinned list. Paging runs through loadMore,
 * which is started when the last non-pinned row is composed, or by the placeholder when no
 * non-pinned rows exist yet. Pinned ids are filtered out of the paged list, so an article never
 * appears twice.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.ui.components.EmptyState
import com.github.zenvonia.zhihu.viewmodel.ColumnArticle
import com.github.zenvonia.zhihu.viewmodel.ColumnViewModel
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import com.github.zenvonia.zhihu.navigation.Column as ColumnRoute

private val columnScreenTitle: @Composable () -> Unit = { Text("专栏") }

private val columnScreenBackIcon: @Composable () -> Unit = { Icon(AppIcons.ArrowBack, "返回") }

/**
 * Shown only once paging has ended and there are no pinned articles either.
 */
private val columnScreenEmptyState: @Composable () -> Unit = {
    EmptyState(AppIcons.AutoStories, "专栏还没有文章")
}

/**
 * A column: its title, intro and counts, a follow button, then its pinned articles followed by
 * the rest of its articles, read a page at a time; an article opens in the reader.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ColumnScreen(column: ColumnRoute) {
    val navigator = LocalNavigator.current
    val environment = rememberZhihuApiEnvironment(authenticated = true)
    val userMessages = rememberUserMessageSink()
    val scope = rememberCoroutineScope()
    // The key includes the id, so each column gets its own view model from the same owner. The
    // title from the route fills the header before the detail request returns.
    val model: ColumnViewModel = viewModel(key = "column-${column.id}") {
        ColumnViewModel(column.id).apply { title = column.title }
    }
    // The details load first and the pinned list second; if the detail request throws, the pinned
    // list is not requested and one message is shown.
    LaunchedEffect(column.id) {
        try {
            model.loadColumnDetail(environment)
            model.refreshPinnedArticles(environment)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            userMessages.showShortMessage("加载失败: ${e.message}")
        }
    }
    // For example, with pinned ids {3} and loaded ids 1, 2, 3, articles holds 1 and 2.
    val pinnedIds = model.pinnedArticles.map { it.id }.toSet()
    val articles = model.allData.filter { it.id !in pinnedIds }

    Scaffold(
        topBar = {
            TopAppBar(
                title = columnScreenTitle,
                navigationIcon = { IconButton(onClick = { navigator.onNavigateBack() }, content = columnScreenBackIcon) },
            )
        },
    ) { innerPadding ->
        LazyColumn(Modifier.padding(innerPadding).fillMaxSize()) {
            item {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(model.title, style = MaterialTheme.typography.titleLarge)
                    if (model.intro.isNotEmpty()) {
                        Text(model.intro, style = MaterialTheme.typography.bodyMedium)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        if (model.authorName.isNotEmpty()) Text(model.authorName)
                        Text("${model.followerCount} 关注")
                        Text("${model.articlesCount} 文章")
                    }
                    // Both button states share this handler, and toggleFollowSafely is handed the
                    // message sink.
                    val onFollow: () -> Unit = { scope.launch { model.toggleFollowSafely(environment, userMessages) } }
                    if (model.isFollowing) {
                        OutlinedButton(onClick = onFollow) { Text("已关注") }
                    } else {
                        Button(onClick = onFollow) { Text("关注专栏") }
                    }
                }
                HorizontalDivider()
            }
            // The prefix keeps these keys apart from the plain ids in the block below.
            items(model.pinnedArticles, key = { "pinned-${it.id}" }) { article ->
                ColumnArticleRow(article, pinned = true) {
                    navigator.onNavigate(Article(article.title, ArticleType.Article, article.id.toLong()))
                }
            }
            // The effect runs when the last row is composed. For example, with 20 articles row 19
            // calls loadMore; once a page arrives, row 39 becomes last and triggers the next page.
            itemsIndexed(articles, key = { _, article -> article.id }) { index, article ->
                if (index == articles.lastIndex) {
                    LaunchedEffect(index) { model.loadMore(environment) }
                }
                ColumnArticleRow(article, pinned = false) {
                    navigator.onNavigate(Article(article.title, ArticleType.Article, article.id.toLong()))
                }
            }
            // With no non-pinned rows there is no last row to start paging, so this item does. Its
            // key is allData.size, so a page that holds only pinned articles still leads to the
            // next request.
            if (articles.isEmpty()) {
                item {
                    LaunchedEffect(model.allData.size) { model.loadMore(environment) }
                    // Until paging ends, or while pinned articles exist, the item shows the error
                    // message or the loading text instead.
                    if (model.isEnd && model.pinnedArticles.isEmpty()) {
                        columnScreenEmptyState()
                    } else {
                        Text(model.errorMessage ?: "加载中…", Modifier.padding(16.dp))
                    }
                }
            }
        }
    }
}

@Composable
private fun ColumnArticleRow(article: ColumnArticle, pinned: Boolean, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(
            if (pinned) "置顶 · ${article.title}" else article.title,
            style = MaterialTheme.typography.titleSmall,
        )
        // Excerpts are cut at three lines with an ellipsis.
        Text(article.excerpt, maxLines = 3, overflow = TextOverflow.Ellipsis)
        Text("${article.voteupCount} 赞同 · ${article.commentCount} 评论", style = MaterialTheme.typography.bodySmall)
    }
    HorizontalDivider()
}
