/*
 * Lists the feed records the content filter blocked, read live from the ContentFilterDatabase DAO.
 * The DAO's observeAll flow is collected into Compose state, so any insert or delete redraws the
 * list. Clear-all and per-row delete run as coroutines in the composition's scope, and the change
 * reaches the screen only through the next flow emission. Each row decodes its stored navigation
 * JSON to decide whether tapping it can open the content.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import org.koin.compose.koinInject

/**
 * What the home-feed filter left out, newest first, with why; a row opens its content, and rows
 * are deleted one by one or all at once.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BlockedFeedHistoryScreen() {
    // Fetched on each composition. The remember below is keyed on this DAO so the flow is not
    // rebuilt each time.
    val dao = koinInject<ContentFilterDatabase>().blockedFeedRecordDao()
    val navigator = LocalNavigator.current
    // Tied to this composition, so a pending delete or clear is cancelled if the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // The empty initial value shows the no-records message until the flow's first emission
    // arrives.
    val records by remember(dao) { dao.observeAll() }.collectAsState(initial = emptyList())

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("屏蔽历史") },
            navigationIcon = {
                IconButton(onClick = { navigator.onNavigateBack() }) {
                    // The only action on the left is back navigation.
                    Icon(AppIcons.ArrowBack, contentDescription = "返回")
                }
            },
            actions = {
                if (records.isNotEmpty()) {
                    // Offered only while there are records. The list empties when the DAO's flow
                    // re-emits after the clear.
                    TextButton(onClick = { scope.launch { dao.clearAll() } }) { Text("清空全部") }
                }
            },
        )
        LazyColumn(Modifier.fillMaxSize().testTag("blocked_feed_history")) {
            // When records is empty, only this message item is emitted, because items below adds
            // nothing.
            if (records.isEmpty()) {
                // A plain item with no key, shown only when the list is empty.
                item {
                    Text(
                        "暂无屏蔽记录",
                        Modifier.padding(24.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The record id is the lazy-list key, so row state follows its record across
            // deletions. Duplicate ids would make LazyColumn throw.
            items(records, key = { it.id }) { record ->
                val destination = record.navDestinationJson?.let {
                    /**
                     * Missing, malformed or no longer decodable JSON becomes null. The row then
                     * stays visible but cannot be tapped. Decoding repeats each time the row
                     * composes.
                     */
                    runCatching { Json.decodeFromString(NavDestination.serializer(), it) }.getOrNull()
                }
                // The supporting line drops null fields via listOfNotNull. With no reason but
                // author "A", it reads "A · " followed by the short date and time. blockedTime is
                // taken as epoch milliseconds by Date.
                ListItem(
                    headlineContent = { Text(record.title) },
                    supportingContent = {
                        Text(
                            listOfNotNull(
                                record.blockedReason,
                                record.authorName,
                                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(record.blockedTime)),
                            ).joinToString(" · "),
                        )
                    },
                    trailingContent = {
                        IconButton(onClick = { scope.launch { dao.deleteById(record.id) } }) {
                            // Deletes by id only. The row disappears when the DAO's flow emits
                            // again.
                            Icon(AppIcons.Delete, contentDescription = "删除")
                        }
                    },
                    modifier = Modifier.testTag("blocked_feed_${record.id}")
                        .clickable(enabled = destination != null) { destination?.let(navigator::onNavigate) },
                )
            }
        }
    }
}
