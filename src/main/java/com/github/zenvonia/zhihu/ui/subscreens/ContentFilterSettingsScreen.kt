/*
 * The recommendation filter settings screen. It holds local copies of the filter switch, the
 * quality mode, the thresholds and the NLP similarity threshold, each read once from SettingsStore
 * and written back as it changes; the slider writes only when a drag ends. Other rows navigate to
 * the blocklist, blocked history and similarity test, or open the NLP phrase manager. The exposure
 * stats are loaded only when their dialog opens, through a LaunchedEffect keyed on the dialog
 * flag. Clearing runs in the screen's coroutine scope and receives the same state holders the
 * dialog reads.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.data.QualityFilterMode
import com.github.zenvonia.zhihu.data.QualityFilterSettings
import com.github.zenvonia.zhihu.data.loadQualityFilterMode
import com.github.zenvonia.zhihu.data.loadQualityFilterSettings
import com.github.zenvonia.zhihu.data.saveQualityFilterSettings
import com.github.zenvonia.zhihu.filter.ContentFilterStats
import com.github.zenvonia.zhihu.icons.AppIcon
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.Account
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.SentenceSimilarityTest
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.ui.NLPKeywordManagementScreen
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Read with getValue, so a QualityFilterMode entry without a label throws when the segmented row
 * is drawn.
 */
private val qualityModeLabels = mapOf(
    QualityFilterMode.OFF to "关闭",
    QualityFilterMode.RULES to "过滤并记录",
    QualityFilterMode.HIDE to "隐藏",
)

/** Each threshold of [QualityFilterSettings]: its label, its value and a copy with another value. */
private val qualityThresholds = listOf<Triple<String, (QualityFilterSettings) -> Int, QualityFilterSettings.(Int) -> QualityFilterSettings>>(
    Triple("回答：赞同数阈值", { it.answerVoteupCount }, { copy(answerVoteupCount = it) }),
    Triple("文章：赞同数阈值", { it.articleVoteupCount }, { copy(articleVoteupCount = it) }),
    Triple("文章：关注者数阈值", { it.articleFollowersCount }, { copy(articleFollowersCount = it) }),
    Triple("视频：赞同数阈值", { it.videoVoteCount }, { copy(videoVoteCount = it) }),
    Triple("视频：关注者数阈值", { it.videoFollowersCount }, { copy(videoFollowersCount = it) }),
    Triple("问题：回答数阈值", { it.questionAnswerCount }, { copy(questionAnswerCount = it) }),
    Triple("问题：关注数阈值", { it.questionFollowersCount }, { copy(questionFollowersCount = it) }),
)

/**
 * Recommendation filter settings (route Account.RecommendSettings): the filter switch, the quality
 * filter's mode and thresholds, the NLP similarity threshold, the way to the blocklist, NLP phrases, blocked history and the similarity
 * test, and the exposure stats with clear. The row whose key is [setting] (from the settings
 * search) is highlighted.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContentFilterSettingsScreen(setting: String) {
    // The database is injected once and its DAO is passed both to the stats load and to the clear.
    val database: ContentFilterDatabase = koinInject()
    val settings: SettingsStore = koinInject()
    val navigator = LocalNavigator.current
    // Passed to the clear action so that helper can report to the user.
    val userMessages = rememberUserMessageSink()
    val scope = rememberCoroutineScope()
    val dao = database.contentFilterDao()
    // A bare MutableState holder rather than a delegated var, so loadFilterStatsInto and
    // clearContentFilterData can be handed the holder itself.
    val filterStats = remember { mutableStateOf(ContentFilterStats()) }
    // Also handed to the clear helper, and it keys the LaunchedEffect below.
    val showStatsDialog = remember { mutableStateOf(false) }
    var showNlp by remember { mutableStateOf(false) }
    // remember has no key, so these values are read from the store only on first composition.
    // Writes made elsewhere while the screen is open do not show here. The defaults are true and
    // 0.7.
    var enabled by remember { mutableStateOf(settings.getBoolean("enableContentFilter", true)) }
    var threshold by remember { mutableFloatStateOf(settings.getFloat("nlpSimilarityThreshold", 0.7f)) }
    // Both quality values come from the data layer's loaders, and the thresholds are written back
    // through saveQualityFilterSettings.
    var qualityMode by remember { mutableStateOf(loadQualityFilterMode(settings)) }
    var quality by remember { mutableStateOf(loadQualityFilterSettings(settings)) }

    // Restarts whenever the flag flips. Loading happens only when it turns true, so each opening
    // reloads. Closing the dialog while a load is running cancels that load.
    LaunchedEffect(showStatsDialog.value) {
        if (showStatsDialog.value) loadFilterStatsInto(dao, filterStats)
    }

    // Rows match the search target by key. The highlight background is applied before clickable,
    // so the ripple draws over it. Tags read filter_ plus the key.
    @Composable
    fun SettingRow(key: String, icon: AppIcon, title: String, summary: String, onClick: () -> Unit) {
        // Only the row whose key equals setting gets the secondaryContainer background.
        val highlight = if (key == setting) Modifier.background(MaterialTheme.colorScheme.secondaryContainer) else Modifier
        ListItem(
            headlineContent = { Text(title) },
            supportingContent = { Text(summary) },
            leadingContent = { Icon(icon, contentDescription = null) },
            modifier = highlight.clickable(onClick = onClick).testTag("filter_$key"),
        )
    }

    // The bar and the scrolling body share one full-size column.
    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("推荐内容过滤") },
            navigationIcon = {
                IconButton(onClick = { navigator.onNavigateBack() }) {
                    Icon(AppIcons.ArrowBack, contentDescription = "返回")
                }
            },
        )
        // The whole body scrolls as one column, so every row is composed at once.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).testTag("content_filter_settings")) {
            // The filter switch has no key row, so search cannot highlight it. It persists on
            // every toggle.
            ListItem(
                headlineContent = { Text("启用内容过滤") },
                supportingContent = { Text("按屏蔽列表、NLP 短语和阅读记录过滤首页推荐") },
                leadingContent = { Icon(AppIcons.FilterList, contentDescription = null) },
                trailingContent = {
                    Switch(
                        checked = enabled,
                        onCheckedChange = {
                            enabled = it
                            settings.putBoolean("enableContentFilter", it)
                        },
                        modifier = Modifier.testTag("filter_enableContentFilter"),
                    )
                },
            )
            // The mode is persisted by enum name under qualityFilterMode.
            ListItem(
                headlineContent = { Text("质量过滤") },
                supportingContent = {
                    SingleChoiceSegmentedButtonRow {
                        // Button order and shapes follow QualityFilterMode.entries.
                        QualityFilterMode.entries.forEachIndexed { index, mode ->
                            SegmentedButton(
                                selected = qualityMode == mode,
                                onClick = {
                                    qualityMode = mode
                                    settings.putString("qualityFilterMode", mode.name)
                                },
                                shape = SegmentedButtonDefaults.itemShape(index, QualityFilterMode.entries.size),
                                modifier = Modifier.testTag("filter_qualityFilterMode_${mode.name}"),
                            ) { Text(qualityModeLabels.getValue(mode)) }
                        }
                    }
                },
                leadingContent = { Icon(AppIcons.HighQuality, contentDescription = null) },
            )
            // One field per threshold. Any edit rebuilds quality via its copy function and saves
            // the whole settings object. Text that toIntOrNull rejects becomes 0: clearing the
            // field, "12a" or "99999999999" all store 0 and show "0", so the field never stays
            // empty. Tags use the list index.
            qualityThresholds.forEachIndexed { index, (label, value, withValue) ->
                OutlinedTextField(
                    value = value(quality).toString(),
                    onValueChange = { text ->
                        quality = quality.withValue(text.toIntOrNull() ?: 0)
                        saveQualityFilterSettings(settings, quality)
                    },
                    label = { Text(label) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).testTag("filter_quality_$index"),
                )
            }
            // Opens the blocklist destination under the recommendation settings routes.
            SettingRow("blocklist", AppIcons.Block, "屏蔽列表", "关键词、用户、提问者和主题，可导入导出") {
                navigator.onNavigate(Account.RecommendSettings.Blocklist)
            }
            // Only sets a flag. The NLP manager is composed further down while it is true.
            SettingRow("nlp", AppIcons.MatchWord, "NLP 智能屏蔽", "按语义相似度屏蔽短语") { showNlp = true }
            // onValueChange updates only local state, and the value is stored once when the drag
            // ends. The label shows two decimals, so 0.7 reads "0.70", and the range is 0.3 to 1.
            ListItem(
                headlineContent = { Text("NLP 相似度阈值: ${"%.2f".format(threshold)}") },
                supportingContent = {
                    Slider(
                        value = threshold,
                        onValueChange = { threshold = it },
                        onValueChangeFinished = { settings.putFloat("nlpSimilarityThreshold", threshold) },
                        valueRange = 0.3f..1f,
                    )
                },
            )
            // Opens the blocked feed history list.
            SettingRow("blockedHistory", AppIcons.History, "屏蔽历史", "查看被过滤的推荐内容") {
                navigator.onNavigate(Account.RecommendSettings.BlockedFeedHistory)
            }
            // SentenceSimilarityTest is a top-level destination, not one under Account.
            SettingRow("sentenceSimilarity", AppIcons.Edit, "句子相似度测试", "比较两句话的相似度") {
                navigator.onNavigate(SentenceSimilarityTest)
            }
            // Opening the dialog is what triggers the stats load in the LaunchedEffect above.
            SettingRow("exposureStats", AppIcons.BarChart, "曝光统计", "推荐内容的展示与点击记录") { showStatsDialog.value = true }
        }
    }

    // The manager is shown for as long as the flag is true, and its dismiss callback clears the
    // flag.
    if (showNlp) {
        NLPKeywordManagementScreen(onDismiss = { showNlp = false })
    }
    // The dialog shows whatever filterStats holds. That starts as ContentFilterStats() and is
    // replaced when the load finishes, so the first frame may show the initial values.
    if (showStatsDialog.value) {
        // Read once per composition of the dialog, so a new value in filterStats recomposes both
        // counts.
        val stats = filterStats.value
        // Clear runs in the screen's scope with the DAO, the message sink, the stats holder and
        // the dialog flag. Leaving the screen cancels it.
        AlertDialog(
            onDismissRequest = { showStatsDialog.value = false },
            title = { Text("曝光统计") },
            text = {
                Column(Modifier.padding(top = 8.dp)) {
                    // Tagged stats_viewed for tests, like the opened count below, which is tagged
                    // stats_interacted.
                    Text("已展示内容: ${stats.totalViewed}", Modifier.testTag("stats_viewed"))
                    Text("已打开内容: ${stats.interacted}", Modifier.testTag("stats_interacted"))
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { scope.launch { clearContentFilterData(dao, userMessages, filterStats, showStatsDialog) } },
                    modifier = Modifier.testTag("stats_clear"),
                ) { Text("清除记录") }
            },
            dismissButton = { TextButton(onClick = { showStatsDialog.value = false }) { Text("关闭") } },
        )
    }
}
