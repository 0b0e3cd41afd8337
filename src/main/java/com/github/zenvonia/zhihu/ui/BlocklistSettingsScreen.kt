/*
 * The blocklist settings screen: it shows four lists of filter rules held by BlocklistViewModel,
 * lets the user add, delete and clear them, and moves all rules to and from a JSON document picked
 * through the system file picker. The model is loaded once, then each list is mapped to RuleRow
 * values that section() turns into lazy list items. A single nullable string decides which dialog,
 * if any, is drawn over the list. The add dialogs call a suspend adder that returns an error text
 * or null, and they stay open while an error is returned.
 */
package com.github.zenvonia.zhihu.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.ui.ComposableSingletonsBlocklistSettingsScreen as Labels
import com.github.zenvonia.zhihu.viewmodel.filter.BlocklistViewModel
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import com.github.zenvonia.zhihu.viewmodel.filter.DatabaseBlocklistRuleExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject

/**
 * The blocklist (route Account.RecommendSettings.Blocklist): keywords, users, question authors and
 * topics, each with delete and clear, keywords, users and topics with add; the rules are exported
 * to and imported from a JSON file the user picks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BlocklistSettingsScreen() {
    // The same database instance feeds both the view model factory and the exporter, so export
    // reads the store that the lists show.
    val database: ContentFilterDatabase = koinInject()
    val navigator = LocalNavigator.current
    val context = LocalContext.current
    val userMessages = rememberUserMessageSink()
    val scope = rememberCoroutineScope()
    // The factory lambda runs only when no BlocklistViewModel exists yet for the current owner, so
    // the rule lists survive recomposition.
    val model: BlocklistViewModel = viewModel { BlocklistViewModel(database) }
    // Holds which dialog is open: "keyword", "user", "topic" or "clearTopics", or null for none;
    // any other value draws no dialog.
    var dialog by remember { mutableStateOf<String?>(null) }

    // Keyed on the model, so load runs once per model instance and not on every recomposition.
    LaunchedEffect(model) { model.load() }

    // Remembered per database so recomposition does not build a new exporter.
    val exporter = remember(database) { DatabaseBlocklistRuleExporter(database) }
    // The picker returns a null uri when the user cancels, and then nothing is written or shown.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) {
            scope.launch {
                // Any failure in this block, whether from the exporter, a null stream hitting the
                // !! or the write, becomes an error message carrying the exception's message
                // instead of crashing the screen.
                val message = runCatching {
                    val text = exporter()
                    withContext(Dispatchers.IO) {
                        // Mode "wt" truncates the file, so a shorter export does not leave old
                        // bytes from an earlier, longer file at its end; only the write runs on
                        // the IO dispatcher.
                        context.contentResolver.openOutputStream(uri, "wt")!!.use { it.write(text.toByteArray()) }
                    }
                    "已导出规则"
                }.getOrElse { "导出失败: ${it.message}" }
                userMessages.showMessage(message)
            }
        }
    }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            scope.launch {
                // Only reading is guarded here; a read failure yields null and a fixed message,
                // otherwise the text returned by model.importRules is shown as it is.
                val text = runCatching {
                    withContext(Dispatchers.IO) {
                        context.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }
                    }
                }.getOrNull()
                userMessages.showMessage(if (text == null) "导入失败: 无法读取文件" else model.importRules(text))
            }
        }
    }
    // The picker is offered both the JSON type and any text type.
    val importRules = BlocklistRuleImporter { importLauncher.launch(arrayOf("application/json", "text/*")) }

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("屏蔽列表") },
            navigationIcon = {
                IconButton(onClick = { navigator.onNavigateBack() }) {
                    Icon(AppIcons.ArrowBack, contentDescription = "返回")
                }
            },
        )
        // The tag lets UI tests find the list.
        LazyColumn(Modifier.fillMaxSize().testTag("blocklist_settings")) {
            item {
                Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { importRules() }, content = Labels.importRulesText)
                    // "blocklist.json" is only the suggested name; the user may change it in the
                    // picker.
                    OutlinedButton(
                        onClick = { exportLauncher.launch("blocklist.json") },
                        content = Labels.exportRulesText,
                    )
                }
            }
            // The detail line joins the set flags with " · ": a regex, case-sensitive keyword
            // gives "正则 · 区分大小写", and a keyword with neither flag gives an empty string, which
            // section() shows as no supporting text.
            section(
                title = "屏蔽关键词",
                rows = model.keywords.map { keyword ->
                    val kind = listOfNotNull("正则".takeIf { keyword.isRegex }, "区分大小写".takeIf { keyword.caseSensitive })
                    RuleRow("keyword_${keyword.id}", keyword.keyword, kind.joinToString(" · ")) { model.deleteKeyword(keyword) }
                },
                onAdd = { dialog = "keyword" },
                onClear = { scope.launch { model.clearKeywords() } },
                clearButton = Labels.clearAllButton,
                deleteIcon = Labels.deleteIcon,
                scope = scope,
            )
            // The row key is prefixed with "user_" so the same id can also appear in the question
            // author list without a key clash in the LazyColumn.
            section(
                title = "屏蔽用户",
                rows = model.users.map { user ->
                    RuleRow("user_${user.userId}", user.userName, user.userId) { model.deleteUser(user.userId) }
                },
                onAdd = { dialog = "user" },
                onClear = { scope.launch { model.clearUsers() } },
                clearButton = Labels.clearAllButtonSecond,
                deleteIcon = Labels.deleteIconSecond,
                scope = scope,
            )
            // With onAdd null the header gets no add button, so question authors can only be
            // deleted or cleared here.
            section(
                title = "屏蔽提问者",
                rows = model.questionAuthors.map { user ->
                    RuleRow("asker_${user.userId}", user.userName, user.userId) { model.deleteQuestionAuthor(user.userId) }
                },
                onAdd = null,
                onClear = { scope.launch { model.clearQuestionAuthors() } },
                clearButton = Labels.clearAllButtonSecond,
                deleteIcon = Labels.deleteIconSecond,
                scope = scope,
            )
            // Unlike the other three lists, clearing topics first opens a confirmation dialog
            // instead of clearing at once.
            section(
                title = "屏蔽主题",
                rows = model.topics.map { topic ->
                    RuleRow("topic_${topic.topicId}", topic.topicName, topic.topicId) { model.deleteTopic(topic.topicId) }
                },
                onAdd = { dialog = "topic" },
                onClear = { dialog = "clearTopics" },
                clearButton = Labels.clearAllButtonThird,
                deleteIcon = Labels.deleteIconThird,
                scope = scope,
            )
        }
    }

    // Every dialog gets this as its dismiss action, so closing any of them returns the screen to
    // the no-dialog state.
    val close = { dialog = null }
    // The dialogs come after the Column, so they are composed on top of the list.
    when (dialog) {
        "keyword" -> KeywordDialog(close) { keyword, caseSensitive, isRegex -> model.addKeyword(keyword, caseSensitive, isRegex) }
        "user" -> TwoFieldDialog(
            icon = Labels.personOffIcon,
            title = { Text("添加屏蔽用户") },
            labels = listOf(Labels.userIdLabel to Labels.userIdHint, Labels.userNameLabel to Labels.userNameHint),
            confirm = Labels.addButtonTextSecond,
            cancel = Labels.cancelButtonTextSecond,
            onDismiss = close,
        ) { id, name -> model.addUser(id, name) }
        "topic" -> TwoFieldDialog(
            icon = Labels.tagIcon,
            title = Labels.addThemeBlockText,
            labels = listOf(Labels.themeIdLabel to Labels.themeIdExample, Labels.themeNameLabel to Labels.themeNameExample),
            confirm = Labels.addButtonTextThird,
            cancel = Labels.cancelButtonTextFourth,
            onDismiss = close,
        ) { id, name -> model.addTopic(id, name) }
        "clearTopics" -> AlertDialog(
            onDismissRequest = close,
            icon = Labels.deleteSweepIcon,
            title = Labels.confirmClearText,
            text = Labels.confirmClearMessage,
            confirmButton = {
                TextButton(onClick = { scope.launch { model.clearTopics() }; close() }, content = Labels.clearText)
            },
            dismissButton = { TextButton(onClick = close, content = Labels.cancelButtonThird) },
        )
    }
}

/** One rule as listed: its test tag, name, details and how to delete it. */
private class RuleRow(val key: String, val name: String, val detail: String, val delete: suspend () -> Unit)

/** One list of rules: a header with add and clear, then a row per rule with its delete button. */
private fun LazyListScope.section(
    title: String,
    rows: List<RuleRow>,
    onAdd: (() -> Unit)?,
    onClear: () -> Unit,
    clearButton: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    deleteIcon: @Composable () -> Unit,
    scope: kotlinx.coroutines.CoroutineScope,
) {
    /**
     * The header key is built from the title, so titles must differ between sections; row keys
     * must also be unique across the whole list, because LazyColumn rejects duplicate keys.
     */
    item(key = "header_$title") {
        Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The title carries the count, for example "屏蔽用户 (3)" for three blocked users.
            Text("$title (${rows.size})", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            if (onAdd != null) {
                // The add button is tagged "add_" plus the title, for example "add_屏蔽主题".
                IconButton(onClick = onAdd, modifier = Modifier.testTag("add_$title"), content = Labels.addIcon)
            }
            // The clear button is hidden when the list is empty.
            if (rows.isNotEmpty()) TextButton(onClick = onClear, content = clearButton)
        }
    }
    /**
     * delete is a suspend function, so each tap starts it in the screen scope passed in, not in
     * the composition.
     */
    items(rows, key = { it.key }) { row ->
        ListItem(
            headlineContent = { Text(row.name) },
            supportingContent = row.detail.takeIf { it.isNotEmpty() }?.let { { Text(it) } },
            trailingContent = { IconButton(onClick = { scope.launch { row.delete() } }, content = deleteIcon) },
            modifier = Modifier.testTag(row.key),
        )
    }
}

/**
 * A dialog for a keyword and its two flags; confirming passes all three to onAdd, closes the
 * dialog when onAdd returns null, and otherwise shows the returned text as an error under the
 * keyword field.
 */
@Composable
private fun KeywordDialog(onDismiss: () -> Unit, onAdd: suspend (String, Boolean, Boolean) -> String?) {
    // This scope is cancelled when the dialog leaves composition, so an add still running is
    // dropped if the dialog is closed first.
    val scope = rememberCoroutineScope()
    var keyword by remember { mutableStateOf("") }
    var caseSensitive by remember { mutableStateOf(false) }
    var isRegex by remember { mutableStateOf(false) }
    // The error stays until the next confirm, because editing the field does not reset it.
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = Labels.matchWordIcon,
        title = Labels.addKeywordText,
        text = {
            Column {
                OutlinedTextField(
                    value = keyword,
                    onValueChange = { keyword = it },
                    label = Labels.keywordLabel,
                    placeholder = Labels.keywordHint,
                    isError = error != null,
                    supportingText = error?.let { { Text(it) } },
                    modifier = Modifier.testTag("keyword_input"),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = caseSensitive, onCheckedChange = { caseSensitive = it })
                    Text("区分大小写")
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = isRegex, onCheckedChange = { isRegex = it })
                    Text("正则表达式")
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { scope.launch { error = onAdd(keyword, caseSensitive, isRegex); if (error == null) onDismiss() } },
                modifier = Modifier.testTag("keyword_confirm"),
                content = Labels.addButtonText,
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = Labels.cancelButtonText) },
    )
}

/**
 * A dialog with two text fields whose labels and placeholders come from the first two pairs of
 * labels; fewer than two pairs fails at index 1, and further pairs are ignored.
 */
@Composable
private fun TwoFieldDialog(
    icon: @Composable () -> Unit,
    title: @Composable () -> Unit,
    labels: List<Pair<@Composable () -> Unit, @Composable () -> Unit>>,
    confirm: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    cancel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    onDismiss: () -> Unit,
    onAdd: suspend (String, String) -> String?,
) {
    // The field state lives only while the dialog is composed, so each new opening starts with
    // empty fields and no error.
    val scope = rememberCoroutineScope()
    var first by remember { mutableStateOf("") }
    var second by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = icon,
        title = title,
        text = {
            Column {
                // Only the second field shows the error returned by onAdd; the first never shows
                // it.
                OutlinedTextField(value = first, onValueChange = { first = it }, label = labels[0].first, placeholder = labels[0].second)
                OutlinedTextField(
                    value = second,
                    onValueChange = { second = it },
                    label = labels[1].first,
                    placeholder = labels[1].second,
                    isError = error != null,
                    supportingText = error?.let { { Text(it) } },
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { scope.launch { error = onAdd(first, second); if (error == null) onDismiss() } }, content = confirm)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = cancel) },
    )
}
