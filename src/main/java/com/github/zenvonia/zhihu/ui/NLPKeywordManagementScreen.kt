/*
 * Shows a full-screen dialog for managing NLP blocking phrases. The phrase list and the
 * blocked-record list live in two states owned by the screen. `loadData` fills both states, and
 * every add, edit, delete or clear reloads them through it. Keyword extraction and chip selection
 * stay local to the screen. A selection becomes a phrase only when the combine button hands it to
 * the same add path that the manual add dialog uses. `PhraseDialog` serves both the add flow and
 * the edit flow. `BlockedRecordItem` draws one record and parses the JSON list of matches that the
 * record stores.
 */
package com.github.zenvonia.zhihu.ui

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.nlp.KeywordAnalyzer
import com.github.zenvonia.zhihu.nlp.KeywordWithWeight
import com.github.zenvonia.zhihu.nlp.ModelState
import com.github.zenvonia.zhihu.nlp.SentenceEmbeddingManager
import com.github.zenvonia.zhihu.ui.ComposableSingletonsNLPKeywordManagementScreen as Labels
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedContentRecord
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedKeyword
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import com.github.zenvonia.zhihu.viewmodel.filter.KeywordType
import com.github.zenvonia.zhihu.viewmodel.filter.MatchedKeywordInfo
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.koin.compose.koinInject

/**
 * Reads the NLP phrases and the records of what they blocked into the two states, in [scope].
 */
internal fun loadData(
    scope: CoroutineScope,
    context: Context,
    database: ContentFilterDatabase,
    blockedKeywords: MutableState<List<BlockedKeyword>>,
    blockedRecords: MutableState<List<BlockedContentRecord>>,
): Job = scope.launch {
    // The launched job is returned but never awaited here, so callers that reload after a write
    // must start it only once the write has finished.
    try {
        // Both DAO reads run together on the IO dispatcher and come back as one pair, so the two
        // lists always reflect the same load.
        val (keywords, records) = withContext(Dispatchers.IO) {
            database.blockedKeywordDao().getKeywordsByType(KeywordType.NLP_SEMANTIC.name) to
                database.blockedContentRecordDao().getAllRecords()
        }
        // The states are written only after both reads succeed and off the IO dispatcher; if
        // either read fails, the previous lists stay on screen.
        blockedKeywords.value = keywords
        blockedRecords.value = records
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that leaving the screen stops the load quietly instead of
        // showing a failure toast.
        throw e
    } catch (e: Exception) {
        // Any other failure is logged and shown as a short toast holding the exception message;
        // the coroutine then ends normally.
        Log.e("NLPKeywordManagement", "Load NLP data failed", e)
        Toast.makeText(context, "加载失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}

/**
 * NLP phrase blocking, shown over the filter settings until [onDismiss]: keywords extracted from
 * pasted text are combined into a phrase, phrases are added by hand, edited, deleted or cleared,
 * the records of what they blocked are listed and deleted, and the model is loaded or unloaded.
 */
@OptIn(ExperimentalMaterial3Api::class, androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
@Composable
fun NLPKeywordManagementScreen(onDismiss: () -> Unit) {
    // The database comes from Koin and is passed down to every helper, so all reads and writes
    // here go through this one instance.
    val database: ContentFilterDatabase = koinInject()
    val context = LocalContext.current
    // All loads, writes and model actions launch in this scope, so they are cancelled when the
    // screen leaves the composition.
    val scope = rememberCoroutineScope()
    val blockedKeywords = remember { mutableStateOf(emptyList<BlockedKeyword>()) }
    val blockedRecords = remember { mutableStateOf(emptyList<BlockedContentRecord>()) }
    val showAddDialog = remember { mutableStateOf(false) }
    // A non-null value opens the edit dialog for that phrase, and setting it back to null closes
    // the dialog.
    var editing by remember { mutableStateOf<BlockedKeyword?>(null) }
    var input by remember { mutableStateOf("") }
    var extracted by remember { mutableStateOf(emptyList<KeywordWithWeight>()) }
    // Holds keyword strings rather than indices; it is emptied whenever a new extraction replaces
    // the chips.
    var selected by remember { mutableStateOf(emptySet<String>()) }
    // Decides which model button the top bar offers.
    val modelState by SentenceEmbeddingManager.state.collectAsState()

    // Keyed on Unit, so the initial load runs once per entry into the composition.
    LaunchedEffect(Unit) { loadData(scope, context, database, blockedKeywords, blockedRecords) }

    // Rebuilt on each recomposition from the current phrase list, so row content always matches
    // the list that the item count uses.
    val phraseContent = NlpPhraseItemContent(
        blockedKeywords.value,
        onEditKeyword = { editing = it },
        onDeleteKeyword = { scope.launch { deleteNlpKeyword(context, database, it, scope, blockedKeywords, blockedRecords) } },
    )
    // A record's delete runs as a coroutine in the screen scope; its handling of the lists is
    // inside the action.
    val recordContent = BlockedRecordsItemContent(blockedRecords.value) { record ->
        scope.launch { DeleteBlockedRecordAction(context, database, record, scope, blockedKeywords, blockedRecords)(this) }
    }

    // Turning off the platform default width lets the surface below fill the whole window rather
    // than a centred dialog box.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize()) {
                TopAppBar(
                    title = { Text("NLP智能屏蔽") },
                    navigationIcon = {
                        IconButton(onClick = onDismiss) { Icon(AppIcons.ArrowBack, contentDescription = "返回") }
                    },
                    actions = {
                        if (modelState == ModelState.Ready) {
                            // Only the Ready state offers unloading; every other model state,
                            // including any loading or failed state, offers the load button.
                            TextButton(onClick = { scope.launch { UnloadNlpModelAction(context)(this) } }, content = Labels.unloadModelText)
                        } else {
                            TextButton(onClick = { scope.launch { LoadNlpModelAction(context)(this) } }) { Text("加载模型") }
                        }
                    },
                )
                LazyColumn(
                    Modifier.fillMaxSize().padding(horizontal = 16.dp).testTag("nlp_keyword_management"),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The remaining rows follow in a fixed order: input and extraction, phrase
                    // header, phrases, record header, records.
                    item(content = Labels.introCard)
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedTextField(
                                value = input,
                                onValueChange = { input = it },
                                label = Labels.inputTextLabel,
                                placeholder = Labels.inputTextPlaceholder,
                                modifier = Modifier.fillMaxWidth().testTag("nlp_input"),
                            )
                            Button(
                                onClick = {
                                    scope.launch {
                                        // The pasted text is passed as a title, and at most the
                                        // top 8 keywords with their weights come back; the chips
                                        // below show each weight to two decimals, so 0.4567
                                        // appears as 0.46.
                                        extracted = KeywordAnalyzer.extractFromFeedWithWeight(title = input, topN = 8)
                                        // Cleared because the old selection may name keywords that
                                        // the new extraction lacks.
                                        selected = emptySet()
                                    }
                                },
                                enabled = input.isNotBlank(),
                                content = Labels.extractKeywordsText,
                            )
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                extracted.forEach { keyword ->
                                    FilterChip(
                                        selected = keyword.keyword in selected,
                                        onClick = {
                                            selected = if (keyword.keyword in selected) selected - keyword.keyword else selected + keyword.keyword
                                        },
                                        label = { Text("${keyword.keyword} ${"%.2f".format(keyword.weight)}") },
                                    )
                                }
                            }
                            // The combine button appears only after an extraction has returned
                            // keywords, and stays disabled until at least one chip is selected.
                            if (extracted.isNotEmpty()) {
                                Button(
                                    onClick = {
                                        val phrase = extracted.map { it.keyword }.filter { it in selected }.joinToString(" ")
                                        scope.launch {
                                            addNlpPhrase(context, database, phrase, scope, blockedKeywords, blockedRecords, showAddDialog)
                                            // The selection is cleared after the add call returns,
                                            // while the chips stay so another phrase can be built
                                            // from them.
                                            selected = emptySet()
                                        }
                                    },
                                    enabled = selected.isNotEmpty(),
                                    content = Labels.combineAsPhraseText,
                                )
                            }
                        }
                    }
                    item {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "NLP屏蔽短语 (${blockedKeywords.value.size})",
                                style = MaterialTheme.typography.titleMedium,
                                modifier = Modifier.weight(1f),
                            )
                            // Only raises the flag; the add dialog itself is drawn after the main
                            // dialog, further down.
                            OutlinedButton(onClick = { showAddDialog.value = true }, content = Labels.manualAddButtonContent)
                            // The clear button is offered only when there is at least one phrase
                            // to clear.
                            if (blockedKeywords.value.isNotEmpty()) {
                                TextButton(
                                    onClick = { scope.launch { clearNlpKeywords(context, database, scope, blockedKeywords, blockedRecords) } },
                                    content = Labels.clearPhrasesText,
                                )
                            }
                        }
                    }
                    // An empty list shows a single placeholder item instead of phrase rows.
                    if (blockedKeywords.value.isEmpty()) {
                        item(content = Labels.emptyPhrasesItem)
                    } else {
                        // The list is captured once so that the count, the keys and the content
                        // type all read the same snapshot; keys are "phrase_" plus the id, so ids
                        // must be unique within the list, since LazyColumn rejects duplicate keys.
                        val keywords = blockedKeywords.value
                        items(
                            count = keywords.size,
                            key = { "phrase_${keywords[it].id}" },
                            contentType = NlpPhraseContentType(NlpPhraseNoKey, keywords),
                        ) { index -> phraseContent(this, index) }
                    }
                    item {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "屏蔽记录 (${blockedRecords.value.size})",
                                style = MaterialTheme.typography.titleMedium,
                                modifier = Modifier.weight(1f),
                            )
                            if (blockedRecords.value.isNotEmpty()) {
                                TextButton(
                                    onClick = {
                                        scope.launch {
                                            // The clear action itself serves as the IO block, so
                                            // the reload below starts only after the records are
                                            // gone.
                                            withContext(Dispatchers.IO, ClearAllRecordsAction(database))
                                            loadData(scope, context, database, blockedKeywords, blockedRecords)
                                        }
                                    },
                                    content = Labels.clearRecordsText,
                                )
                            }
                        }
                    }
                    // With no records, a single placeholder item is shown instead of record rows.
                    if (blockedRecords.value.isEmpty()) {
                        item(content = Labels.emptyRecordsItem)
                    } else {
                        val records = blockedRecords.value
                        // Record keys are "record_" plus the id, looked up from the captured list
                        // in the same way as the phrase keys.
                        items(
                            count = records.size,
                            key = BlockedRecordsKeyLookup({ "record_${it.id}" }, records),
                            contentType = BlockedRecordsContentTypeLookup(BlockedRecordsNoContentType, records),
                        ) { index -> recordContent(this, index) }
                    }
                }
            }
        }
    }

    // The add dialog starts empty, and the add helper also receives the flag that controls this
    // dialog.
    if (showAddDialog.value) {
        PhraseDialog(
            initial = "",
            icon = Labels.addDialogIcon,
            title = Labels.addDialogTitle,
            label = Labels.addPhraseLabel,
            placeholder = Labels.addPhrasePlaceholder,
            confirm = Labels.addConfirmContent,
            cancel = Labels.addCancelText,
            onDismiss = { showAddDialog.value = false },
        ) { phrase ->
            scope.launch { addNlpPhrase(context, database, phrase, scope, blockedKeywords, blockedRecords, showAddDialog) }
        }
    }
    // The edit dialog opens pre-filled with the phrase's current text.
    editing?.let { keyword ->
        PhraseDialog(
            initial = keyword.keyword,
            icon = Labels.editDialogIcon,
            title = Labels.editDialogTitle,
            label = Labels.editPhraseLabel,
            placeholder = Labels.editPhrasePlaceholder,
            confirm = Labels.editSaveContent,
            cancel = Labels.editCancelText,
            onDismiss = { editing = null },
        ) { phrase ->
            scope.launch {
                // The copy keeps the keyword's other fields and replaces only the text, trimmed;
                // the confirm button is disabled for blank input, so the trimmed text is never
                // empty.
                withContext(Dispatchers.IO) { insertUpdatedKeyword(database, keyword.copy(keyword = phrase.trim())) }
                // The dialog stays open until the write has finished, then closes before the lists
                // reload.
                editing = null
                loadData(scope, context, database, blockedKeywords, blockedRecords)
            }
        }
    }
}

/**
 * The shared add and edit dialog. It keeps its own text state that starts from `initial`, and it
 * passes the current text to `onConfirm` only while that text is not blank.
 */
@Composable
private fun PhraseDialog(
    initial: String,
    icon: @Composable () -> Unit,
    title: @Composable () -> Unit,
    label: @Composable () -> Unit,
    placeholder: @Composable () -> Unit,
    confirm: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    cancel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // Remembered without a key, so later changes to `initial` do not reset text the user has
    // already typed.
    var phrase by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = icon,
        title = title,
        text = {
            OutlinedTextField(
                value = phrase,
                onValueChange = { phrase = it },
                label = label,
                placeholder = placeholder,
                modifier = Modifier.testTag("nlp_phrase_input"),
            )
        },
        confirmButton = {
            Button(onClick = { onConfirm(phrase) }, enabled = phrase.isNotBlank(), content = confirm)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = cancel) },
    )
}

/**
 * A phrase row's headline: the phrase text as stored.
 */
@Composable
internal fun NlpKeywordHeadline(keyword: BlockedKeyword) {
    Text(keyword.keyword)
}

/**
 * A phrase row's supporting line: the time the phrase was added.
 */
@Composable
internal fun NlpKeywordSupporting(keyword: BlockedKeyword) {
    // `createdTime` is read as epoch milliseconds and formatted in the device's short date-time
    // style and locale.
    Text(
        "添加于 " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(keyword.createdTime)),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** The edit button's click: hands its keyword to the edit handler. */
internal class NlpKeywordEditAction(
    private val onEditKeyword: (BlockedKeyword) -> Unit,
    private val keyword: BlockedKeyword,
) : () -> Unit {
    override fun invoke() = onEditKeyword(keyword)
}

/** The delete button's click: hands its keyword to the delete handler. */
internal class NlpKeywordDeleteAction(
    private val onDeleteKeyword: (BlockedKeyword) -> Unit,
    private val keyword: BlockedKeyword,
) : () -> Unit {
    override fun invoke() = onDeleteKeyword(keyword)
}

/** One blocked record: what was hidden, by which phrases with what score, and its delete button. */
@Composable
internal fun BlockedRecordItem(record: BlockedContentRecord, onDelete: () -> Unit) {
    // The matches are parsed from the record's JSON once per distinct string; malformed JSON
    // yields an empty list instead of an exception.
    val matches = remember(record.matchedKeywords) {
        runCatching { Json.decodeFromString(ListSerializer(MatchedKeywordInfo.serializer()), record.matchedKeywords) }
            .getOrDefault(emptyList())
    }
    // Each card is tagged with its record id so it can be found on its own.
    Card(Modifier.fillMaxWidth().testTag("nlp_record_${record.id}")) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(record.title, style = MaterialTheme.typography.titleSmall)
            // The excerpt line is drawn only when the excerpt is present and not blank, and is cut
            // to two lines.
            record.excerpt?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, maxLines = 2)
            }
            // Matches are joined with a full-width comma, each as "keyword (0.87)"; when there are
            // none, the record's stored block reason is shown instead.
            Text(
                matches.joinToString("，") { "${it.keyword} (${"%.2f".format(it.similarity)})" }.ifEmpty { record.blockReason },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.primary,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null author name is dropped, leaving only the block time rather than a leading
                // separator.
                Text(
                    listOfNotNull(
                        record.authorName,
                        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(record.blockedTime)),
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.weight(1f),
                )
                // Hands the click straight to the caller-supplied delete handler.
                TextButton(onClick = onDelete, content = Labels.deleteRecordButtonContent)
            }
        }
    }
}
