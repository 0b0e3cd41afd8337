/*
 * Edits an answer as plain text and publishes it to the route's question as HTML built by
 * paragraphsToHtml. A publishing flag disables the button while a request runs. Success confirms
 * with a short message and navigates back; any other failure fills errorMessage, which the error
 * dialog shows and can copy. paragraphsToHtml trims each non-blank line and escapes & before < and
 * >, so "a<b & c" becomes "<p>a&lt;b &amp; c</p>" with no double escaping, and blank lines are
 * dropped.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.editor.publishAnswer
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.WriteAnswer
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.ui.components.ShareAction
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * The answer editor: plain text, one paragraph a line, published to the question; a refusal shows
 * the error dialog with the site's reply.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WriteAnswerScreen(writeAnswer: WriteAnswer) {
    val navigator = LocalNavigator.current
    val context = LocalContext.current
    val environment = rememberZhihuApiEnvironment(authenticated = true)
    val userMessages = rememberUserMessageSink()
    val scope = rememberCoroutineScope()
    // Held with remember, not rememberSaveable, so the draft, the flag and the error do not
    // survive the screen being recreated.
    var text by remember { mutableStateOf("") }
    var publishing by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("写回答") },
                navigationIcon = {
                    IconButton(onClick = { navigator.onNavigateBack() }) { Icon(AppIcons.ArrowBack, "返回") }
                },
                actions = {
                    TextButton(
                        enabled = !publishing,
                        modifier = Modifier.testTag("write_answer_publish"),
                        onClick = {
                            publishing = true
                            scope.launch {
                                // publishing is set on the click itself, before the coroutine
                                // starts, so a second tap cannot launch another request. finally
                                // clears it on success, failure and cancellation alike.
                                try {
                                    environment.publishAnswer(writeAnswer.questionId, paragraphsToHtml(text))
                                    userMessages.showShortMessage("回答已发布")
                                    navigator.onNavigateBack()
                                } catch (e: CancellationException) {
                                    // Rethrown so a cancelled scope, as when the screen leaves
                                    // composition, is not reported as a failed publish.
                                    throw e
                                } catch (e: Exception) {
                                    errorMessage = buildWriteOperationErrorMessage("发布回答失败", e)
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
        Column(Modifier.padding(innerPadding).fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(writeAnswer.questionTitle, style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                placeholder = { Text("写下你的回答") },
                modifier = Modifier.fillMaxWidth().weight(1f).testTag("write_answer_text"),
            )
        }
    }
    // Receives a null message when there is no error. Dismissing resets it to null, and copying
    // hands the text to the CopyLink share action.
    WriteOperationErrorDialog(
        message = errorMessage,
        onDismissRequest = { errorMessage = null },
        onCopy = { context.runShareAction(ShareAction.CopyLink, it) },
    )
}

/** Each non-blank line as an HTML paragraph, its text escaped. */
internal fun paragraphsToHtml(text: String): String =
    text.lines().filter { it.isNotBlank() }.joinToString("") { line ->
        "<p>" + line.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p>"
    }
