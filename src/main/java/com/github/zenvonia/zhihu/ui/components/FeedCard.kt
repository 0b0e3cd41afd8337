package com.github.zenvonia.zhihu.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.withReadingQueueSource

/**
 * One feed card: title, author, excerpt and counts. A tap opens the content (marked with the
 * reading-queue [repository]) unless [onClick] is given. The menu shows only the actions whose
 * callbacks are given: not interested, block the author or the asker, block by keywords.
 */
@Composable
fun FeedCard(
    item: FeedDisplayItem,
    modifier: Modifier = Modifier,
    repository: String? = null,
    onClick: (() -> Unit)? = null,
    onNotInterested: (() -> Unit)? = null,
    onBlockAuthor: ((FeedAuthorBlockRequest) -> Unit)? = null,
    onBlockByKeywords: (() -> Unit)? = null,
) {
    val navigator = LocalNavigator.current
    var menuOpen by remember { mutableStateOf(false) }
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .clickable {
                if (onClick != null) {
                    onClick()
                } else {
                    item.navDestination?.let { navigator.onNavigate(it.withReadingQueueSource(repository)) }
                }
            },
    ) {
        Column(Modifier.padding(start = 16.dp, top = 12.dp, bottom = 12.dp, end = 4.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    item.title,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f).padding(top = 4.dp),
                )
                val requests = blockRequests(item)
                if (onNotInterested != null || onBlockByKeywords != null || (onBlockAuthor != null && requests.isNotEmpty())) {
                    Box {
                        IconButton(onClick = { menuOpen = true }) {
                            Icon(AppIcons.MoreVert, contentDescription = "更多")
                        }
                        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                            onNotInterested?.let {
                                DropdownMenuItem(
                                    text = { Text("不感兴趣") },
                                    leadingIcon = { Icon(AppIcons.ThumbDown, contentDescription = null) },
                                    onClick = { menuOpen = false; it() },
                                )
                            }
                            onBlockAuthor?.let { block ->
                                requests.forEach { request ->
                                    val role = if (request.type == FeedAuthorBlockType.CONTENT_AUTHOR) "作者" else "提问者"
                                    DropdownMenuItem(
                                        text = { Text("屏蔽$role ${request.userName}") },
                                        leadingIcon = { Icon(AppIcons.PersonOff, contentDescription = null) },
                                        onClick = { menuOpen = false; block(request) },
                                    )
                                }
                            }
                            onBlockByKeywords?.let {
                                DropdownMenuItem(
                                    text = { Text("按关键词屏蔽") },
                                    leadingIcon = { Icon(AppIcons.MatchWord, contentDescription = null) },
                                    onClick = { menuOpen = false; it() },
                                )
                            }
                        }
                    }
                }
            }
            Column(Modifier.padding(end = 12.dp)) {
                val byline = listOfNotNull(item.localReason, item.authorName).joinToString(" · ")
                if (byline.isNotEmpty()) {
                    Text(byline, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                }
                if (item.summary.isNotBlank()) {
                    Text(
                        item.summary,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
                if (item.details.isNotBlank()) {
                    Text(
                        item.details,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
        }
    }
}

private fun blockRequests(item: FeedDisplayItem): List<FeedAuthorBlockRequest> = listOfNotNull(
    item.authorId?.takeIf { it.isNotEmpty() }?.let {
        FeedAuthorBlockRequest(FeedAuthorBlockType.CONTENT_AUTHOR, it, item.authorName.orEmpty())
    },
    item.questionAuthorId?.takeIf { it.isNotEmpty() && it != item.authorId }?.let {
        FeedAuthorBlockRequest(FeedAuthorBlockType.QUESTION_AUTHOR, it, item.questionAuthorName.orEmpty())
    },
)
