/*
 * Builds a member's page from a PersonViewModel. The top bar shows the name and a menu of three
 * block toggles. Below it come the headline and counts, a follow button once the page has loaded,
 * and a tab row whose selected tab renders one paged list. The page loads through loadPersonPage
 * whenever the person changes, and any failure other than cancellation shows as a short message.
 * Each action runs on a remembered coroutine scope through a helper that gets the model, the API
 * environment or filter database, and the message sink. Each tab creates its own
 * PaginationViewModel and renders it through PagedList, which asks for more whenever its last row
 * composes or while it is empty.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.data.FollowedQuestion
import com.github.zenvonia.zhihu.data.FollowedTopic
import com.github.zenvonia.zhihu.data.HistoryStorage
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.navigation.Pin
import com.github.zenvonia.zhihu.navigation.Question
import com.github.zenvonia.zhihu.navigation.Topic
import com.github.zenvonia.zhihu.navigation.Column as ColumnRoute
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.viewmodel.PaginationViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import org.koin.compose.koinInject
import java.util.concurrent.CancellationException

/**
 * A member's page: name, headline and counts, follow and block actions, and tabs with the
 * member's lists, each read a page at a time as it scrolls to the end.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PeopleScreen(person: Person) {
    val navigator = LocalNavigator.current
    // Signed in, so follow and block requests go out as the current account.
    val environment = rememberZhihuApiEnvironment(authenticated = true)
    val storage: HistoryStorage = koinInject()
    val database: ContentFilterDatabase = koinInject()
    val userMessages = rememberUserMessageSink()
    val scope = rememberCoroutineScope()
    // The factory runs only when the store owner holds no PersonViewModel yet. An existing model
    // is returned as it is, with the person it was built with.
    val model: PersonViewModel = viewModel { PersonViewModel(person) }
    // Keyed on person, so a new person cancels the running load and starts another.
    LaunchedEffect(person) {
        try {
            loadPersonPage(model, environment, storage, database)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that leaving the screen ends the coroutine instead of
            // being reported as a load failure.
            throw e
        } catch (e: Exception) {
            userMessages.showShortMessage("加载失败: ${e.message}")
        }
    }
    // selectedTab is a plain index into this list of nine tabs, so it is only valid while the list
    // keeps that length.
    val tabs = personTabs(person)
    // Held with remember, not saved state, so the screen opens on the first tab, 提问, again after
    // it leaves composition.
    var selectedTab by remember { mutableIntStateOf(0) }
    var menuOpen by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(model.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { TextButton(onClick = { navigator.onNavigateBack() }) { Text("返回") } },
                actions = {
                    Box {
                        // The menu stays open until an item is chosen or it is dismissed.
                        TextButton(onClick = { menuOpen = true }) { Text("更多") }
                        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                            // Blocking goes to the site through the environment. The other two
                            // toggles only change the local content filter database.
                            DropdownMenuItem(
                                text = { Text(if (model.isBlocking) "取消拉黑" else "拉黑") },
                                onClick = {
                                    menuOpen = false
                                    scope.launch { toggleBlockSafely(model, environment, userMessages) }
                                },
                            )
                            // Each item closes the menu before launching, so the menu is gone
                            // while the request runs. Its label reads the model's current flag to
                            // show which way the toggle will go.
                            DropdownMenuItem(
                                text = { Text(if (model.isBlockedInRecommendations) "取消屏蔽推荐" else "在推荐中屏蔽") },
                                onClick = {
                                    menuOpen = false
                                    scope.launch { toggleRecommendationBlockSafely(model, database, userMessages) }
                                },
                            )
                            DropdownMenuItem(
                                text = { Text(if (model.isBlockedAsQuestionAuthor) "取消屏蔽其提问" else "屏蔽其提问") },
                                onClick = {
                                    menuOpen = false
                                    scope.launch { toggleQuestionAuthorBlockSafely(model, database, userMessages) }
                                },
                            )
                        }
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(Modifier.padding(innerPadding).fillMaxSize()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (model.headline.isNotEmpty()) {
                    Text(model.headline, style = MaterialTheme.typography.bodyMedium)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    Text("${model.followerCount} 关注者")
                    Text("${model.followingCount} 关注了")
                    Text("${model.answerCount} 回答")
                }
                // The follow button waits for the load, so its state comes from the fetched page
                // and not from the model's default.
                if (model.isLoaded) {
                    // One callback serves both buttons. The helper decides from the model whether
                    // to follow or unfollow.
                    val onFollow: () -> Unit = {
                        scope.launch { toggleFollowSafely(model, environment, userMessages) }
                    }
                    if (model.isFollowing) {
                        OutlinedButton(onClick = onFollow) { Text("已关注") }
                    } else {
                        Button(onClick = onFollow) { Text("关注") }
                    }
                }
            }
            // Each Tab only sets the index. The content below follows it on the next
            // recomposition.
            PrimaryScrollableTabRow(selectedTabIndex = selectedTab) {
                tabs.forEachIndexed { index, tab ->
                    Tab(selected = selectedTab == index, onClick = { selectedTab = index }, text = { Text(tab.label) })
                }
            }
            // Only the selected tab's content composes. Its viewModel call creates that tab's
            // model once, and each tab uses a different model class, so switching back shows the
            // pages already loaded.
            tabs[selectedTab].content(environment)
        }
    }
}

/**
 * A tab's title and its content, which receives the page's API environment.
 */
private class PersonTab(val label: String, val content: @Composable (ZhihuApiEnvironment) -> Unit)

@Composable
private fun personTabs(person: Person): List<PersonTab> {
    val navigator = LocalNavigator.current
    /**
     * A missing urlToken becomes an empty string, so the Person route always gets a non-null
     * token.
     */
    val openPerson: (DataHolder.People) -> Unit = { navigator.onNavigate(Person(it.id, it.urlToken ?: "", it.name)) }
    return listOf(
        PersonTab("提问") { env ->
            PagedList(viewModel { PeopleQuestionsViewModel(person) }, env) {
                PagedRow(it.title, "${it.answerCount} 回答") {
                    // Ids are kept as strings. One that does not parse as a Long makes the row do
                    // nothing when tapped.
                    it.id.toLongOrNull()?.let { id -> navigator.onNavigate(Question(id, it.title)) }
                }
            }
        },
        PersonTab("想法") { env ->
            PagedList(viewModel { PeoplePinsViewModel(person) }, env) { pin ->
                val text = pin.content.firstNotNullOfOrNull { (it as? JsonObject)?.get("content")?.jsonPrimitive?.contentOrNull }
                // The row text is the first content element that is a JSON object with a string
                // "content"; if there is none, the label 想法 is used.
                PagedRow(text ?: "想法", "${pin.likeCount} 赞同") {
                    pin.id.toLongOrNull()?.let { id -> navigator.onNavigate(Pin(id)) }
                }
            }
        },
        PersonTab("关注者") { env ->
            PagedList(viewModel { PeopleFollowersViewModel(person) }, env) { PagedRow(it.name, it.headline) { openPerson(it) } }
        },
        PersonTab("关注了") { env ->
            PagedList(viewModel { PeopleFollowingViewModel(person) }, env) { PagedRow(it.name, it.headline) { openPerson(it) } }
        },
        PersonTab("关注的话题") { env ->
            PagedList<FollowedTopic>(viewModel { PeopleFollowingTopicsViewModel(person) }, env) {
                // Opens the followed topic's page, titled with its name.
                PagedRow(it.topic.name, it.topic.excerpt) { navigator.onNavigate(Topic(it.topic.id, it.topic.name)) }
            }
        },
        PersonTab("关注的问题") { env ->
            PagedList<FollowedQuestion>(viewModel { PeopleFollowingQuestionsViewModel(person) }, env) {
                // Same row as the 提问 tab, built from a followed question.
                PagedRow(it.title, "${it.answerCount} 回答") {
                    it.id.toLongOrNull()?.let { id -> navigator.onNavigate(Question(id, it.title)) }
                }
            }
        },
        PersonTab("关注的专栏") { env ->
            PagedList(viewModel { PeopleFollowingColumnsViewModel(person) }, env) {
                // Opens the column route imported as ColumnRoute, which avoids a clash with the
                // Compose Column layout.
                PagedRow(it.title, it.intro) { navigator.onNavigate(ColumnRoute(it.id, it.title)) }
            }
        },
        PersonTab("关注的收藏夹") { env ->
            PagedList(viewModel { PeopleFollowingCollectionsViewModel(person) }, env) { PagedRow(it.title, it.description) }
        },
        PersonTab("专栏") { env ->
            PagedList(viewModel { PeopleColumnContributionsViewModel(person) }, env) {
                // The columns the member contributes to, opened the same way as followed columns.
                PagedRow(it.title, it.intro) { navigator.onNavigate(ColumnRoute(it.id, it.title)) }
            }
        },
    )
}

/** The items of [model]; reaching the last one loads the next page. */
@Composable
private fun <T : Any> PagedList(
    model: PaginationViewModel<T>,
    environment: ZhihuApiEnvironment,
    itemContent: @Composable (T) -> Unit,
) {
    LazyColumn(Modifier.fillMaxSize()) {
        itemsIndexed(model.allData) { index, item ->
            if (index == model.allData.lastIndex) {
                // Keyed on the index, so a new page triggers again at its new last row. For
                // example, after 20 items index 19 loads, and if 20 more arrive, index 39 loads
                // next. If nothing is added, the key does not change and no further request is
                // made from that row.
                LaunchedEffect(index) { model.loadMore(environment) }
            }
            itemContent(item)
            HorizontalDivider()
        }
        // With no items there is no last row to trigger a load, so this placeholder item requests
        // the first page itself.
        if (model.allData.isEmpty()) {
            item {
                // Runs once while the placeholder stays composed; a failed load leaves it showing
                // the error without retrying.
                LaunchedEffect(Unit) { model.loadMore(environment) }
                // An error takes precedence. Otherwise isEnd with no items means the member has
                // none (暂无内容), and anything else is still loading.
                Text(
                    model.errorMessage ?: if (model.isEnd) "暂无内容" else "加载中…",
                    Modifier.padding(16.dp),
                )
            }
        }
    }
}

@Composable
private fun PagedRow(title: String, subtitle: String, onClick: (() -> Unit)? = null) {
    // Rows without a target, such as followed collections, get no click handling at all.
    val modifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    Column(modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // An empty subtitle drops the second line, so the row shows only its title.
        if (subtitle.isNotEmpty()) {
            Text(subtitle, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
