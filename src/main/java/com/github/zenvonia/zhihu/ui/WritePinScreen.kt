/*
 * Edits and publishes a pin. The text field's value drives the screen: each composition finds the
 * "#" query around the cursor with activePinTopicQuery, and a LaunchedEffect keyed on that query
 * fetches topic suggestions after a pause. Picking a suggestion rewrites the text through
 * withPinTopic and adds the topic to the chip list. Picked images collect in a separate list.
 * Publishing hands the current text, images and topic ids to publishPinWithImages; success shows a
 * short message and goes back, and failure fills errorMessage for the dialog.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.editor.PickedImage
import com.github.zenvonia.zhihu.editor.PinContentMedia
import com.github.zenvonia.zhihu.editor.PinContentMediaItem
import com.github.zenvonia.zhihu.editor.PinContentPayload
import com.github.zenvonia.zhihu.editor.PinTopicSuggestion
import com.github.zenvonia.zhihu.editor.PublishHybrid
import com.github.zenvonia.zhihu.editor.isImagePickerSupported
import com.github.zenvonia.zhihu.editor.publishPin
import com.github.zenvonia.zhihu.editor.rememberImagePickerLauncher
import com.github.zenvonia.zhihu.editor.suggestPinTopics
import com.github.zenvonia.zhihu.editor.uploadPinImage
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.WritePin
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.ui.components.ShareAction
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * The pin editor: text with "#" topic suggestions, pictures from the system picker, published with
 * the chosen topics; a refusal shows the error dialog with the site's reply.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WritePinScreen(writePin: WritePin) {
    val navigator = LocalNavigator.current
    val context = LocalContext.current
    val environment = rememberZhihuApiEnvironment(authenticated = true)
    val userMessages = rememberUserMessageSink()
    val scope = rememberCoroutineScope()
    // Remembered once per screen: a route with a topic name starts the text as "#name# " with the
    // cursor at its end, so typing continues after the topic, while an empty name starts an empty
    // field.
    var value by remember {
        val start = if (writePin.topicName.isEmpty()) "" else "#${writePin.topicName}# "
        mutableStateOf(TextFieldValue(start, TextRange(start.length)))
    }
    // The route's topic is pre-selected only when its id parses as a Long; otherwise the text may
    // still carry the "#name# " prefix, but no topic goes into the publish request.
    val topics = remember {
        mutableStateListOf<PinTopicSuggestion>().apply {
            writePin.topicId.toLongOrNull()?.let { add(PinTopicSuggestion(writePin.topicId, writePin.topicName, it)) }
        }
    }
    // Images are kept in pick order and removed by index; the picker callback appends whatever it
    // returns.
    val images = remember { mutableStateListOf<PickedImage>() }
    val suggestions = remember { mutableStateListOf<PinTopicSuggestion>() }
    var publishing by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val picker = rememberImagePickerLauncher { images += it }
    // Recomputed on every composition from the text and the selection's end, so it follows each
    // keystroke and cursor move.
    val query = activePinTopicQuery(value.text, value.selection.end)

    // Each change of the query string cancels the running effect, including its 300 ms delay, so
    // only a query left unchanged that long is sent. Clearing first makes old suggestions vanish
    // at once. A bare "#" gives an empty query, which is still sent. runCatching drops failures
    // and leaves the list empty.
    LaunchedEffect(query?.query) {
        suggestions.clear()
        if (query == null) return@LaunchedEffect
        delay(300)
        runCatching { environment.suggestPinTopics(query.query, value.text) }.onSuccess { suggestions += it }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("发想法") },
                navigationIcon = {
                    IconButton(onClick = { navigator.onNavigateBack() }) { Icon(AppIcons.ArrowBack, "返回") }
                },
                actions = {
                    TextButton(
                        enabled = !publishing,
                        modifier = Modifier.testTag("write_pin_publish"),
                        onClick = {
                            publishing = true
                            scope.launch {
                                // publishing keeps the button disabled until the finally block, so
                                // a second tap cannot start another publish while one runs.
                                try {
                                    environment.publishPinWithImages(value.text, images, topics.map { it.topicId })
                                    userMessages.showShortMessage("想法已发布")
                                    navigator.onNavigateBack()
                                } catch (e: CancellationException) {
                                    // Coroutine cancellation, as when the screen's scope ends, is
                                    // passed on rather than shown as a failure.
                                    throw e
                                } catch (e: Exception) {
                                    // Any other failure, from an upload or from the publish call,
                                    // becomes the dialog's message, and the text and images stay
                                    // for another try.
                                    errorMessage = buildWriteOperationErrorMessage("发布想法失败", e)
                                } finally {
                                    publishing = false
                                }
                            }
                        },
                    ) { Text("发布") }
                },
            )
        },
    ) { innerPadding ->
        Column(
            Modifier.padding(innerPadding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedTextField(
                value = value,
                onValueChange = { value = it },
                placeholder = { Text("分享你的想法，输入 # 选择话题") },
                modifier = Modifier.fillMaxWidth().testTag("write_pin_text"),
                minLines = 5,
            )
            // Suggestions are listed only while the cursor is inside a query, so moving out hides
            // them before the effect clears them.
            if (query != null) {
                suggestions.forEach { suggestion ->
                    Text(
                        "#${suggestion.name}  ${suggestion.discussCount}",
                        modifier = Modifier.fillMaxWidth().clickable {
                            // The range to replace comes from the query captured in this
                            // composition. A topic is added only if no chip has its id yet, so
                            // picking the same topic twice gives one chip.
                            value = value.withPinTopic(query, suggestion.name)
                            if (topics.none { it.topicId == suggestion.topicId }) topics += suggestion
                        }.padding(vertical = 8.dp),
                    )
                }
            }
            // Removing a chip drops the topic from the request but leaves its "#name# " text in
            // the field.
            if (topics.isNotEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    topics.forEach { topic ->
                        AssistChip(onClick = { topics.remove(topic) }, label = { Text("#${topic.name} ✕") })
                    }
                }
            }
            images.forEachIndexed { index, image ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(AppIcons.Image, null, Modifier.size(24.dp))
                    // An image with no display name is labelled by its 1-based position, e.g. the
                    // third as "图片 3".
                    Text(image.displayName ?: "图片 ${index + 1}", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                    TextButton(onClick = { images.removeAt(index) }) { Text("移除") }
                }
            }
            if (isImagePickerSupported) {
                OutlinedButton(onClick = { picker.launch() }) { Text("添加图片") }
            }
        }
    }
    // A non-null errorMessage goes to the dialog; dismissing sets it back to null.
    WriteOperationErrorDialog(
        message = errorMessage,
        onDismissRequest = { errorMessage = null },
        onCopy = { context.runShareAction(ShareAction.CopyLink, it) },
    )
}

/**
 * The "#" query the cursor is in: from a "#" before the cursor, with no space, line break or
 * other "#" between, to the cursor; null when there is none.
 */
internal fun activePinTopicQuery(text: String, cursor: Int): ActivePinTopicQuery? {
    // Clamping means a cursor of 0 or less finds no "#", because lastIndexOf from -1 returns -1; a
    // cursor past the end counts as the end.
    val end = cursor.coerceIn(0, text.length)
    val start = text.lastIndexOf('#', end - 1)
    if (start < 0) return null
    // Example: in "#abc# #de" with the cursor at the end, the last "#" has two before it and the
    // query is "de". In "#abc#" with the cursor at 5, the last "#" has one before it, so the
    // result is null. A cursor right after a lone "#" gives the empty query.
    val query = text.substring(start + 1, end)
    // An even count of "#" before this one means it closes a finished "#topic#".
    if (query.any { it.isWhitespace() } || text.substring(0, start).count { it == '#' } % 2 == 1) return null
    return ActivePinTopicQuery(start, end, query)
}

/** The text with the query's range replaced by "#name# ", the cursor after it. */
private fun TextFieldValue.withPinTopic(query: ActivePinTopicQuery, name: String): TextFieldValue {
    val inserted = "#$name# "
    val newText = text.replaceRange(query.start, query.endExclusive, inserted)
    // Example: "hi #zh" with the cursor at 6 and the name "abc" replaces 3..6 with "#abc# ",
    // giving "hi #abc# " with the cursor at 9.
    return TextFieldValue(newText, TextRange(query.start + inserted.length))
}

/**
 * Uploads the pictures, then publishes the pin with them and the topics; returns the new pin's id.
 */
internal suspend fun ZhihuApiEnvironment.publishPinWithImages(text: String, images: List<PickedImage>, topicIds: List<Long>): String {
    // map runs the uploads one after another in list order; the first failing upload throws before
    // publishPin, so no pin is sent with only part of its images.
    val uploaded = images.map { PinContentMediaItem(uploadPinImage(it)) }
    // The text goes through paragraphsToHtml before it is sent; the topic ids go as given,
    // possibly empty.
    return publishPin(PinContentPayload(PublishHybrid(paragraphsToHtml(text)), PinContentMedia(uploaded), topicIds))
}
