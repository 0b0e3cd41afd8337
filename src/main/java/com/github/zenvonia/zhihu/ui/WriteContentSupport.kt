/*
 * Formats a failed write operation as a multi-line text report and shows it in a dialog.
 * buildWriteOperationErrorMessage lists the throwable's cause chain in order, then adds details
 * from the first HttpStatusException in that chain: status, request URL, and the response body and
 * request dump when they are not blank. The composable shows that string, or nothing when it is
 * null.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.github.zenvonia.zhihu.util.HttpStatusException

@Composable
fun WriteOperationErrorDialog(
    message: String?,
    onDismissRequest: () -> Unit,
    onCopy: (String) -> Unit,
) {
    // With no message, no dialog is composed at all.
    if (message == null) {
        return
    }

    AlertDialog(
        onDismissRequest = onDismissRequest,
        icon = { Icon(Icons.Default.Warning, contentDescription = null) },
        title = { },
        text = {
            Text(
                text = message,
                style = MaterialTheme.typography.bodySmall,
            )
        },
        confirmButton = {
            Button(onClick = onDismissRequest) {
                Text("关闭")
            }
        },
        dismissButton = {
            FilledTonalButton(onClick = { onCopy(message) }) {
                // The secondary button passes the exact text shown to onCopy, so the whole report,
                // HTTP details included, can be pasted elsewhere.
                Text("复制")
            }
        },
    )
}

fun buildWriteOperationErrorMessage(
    title: String,
    throwable: Throwable,
): String {
    val causeChain =
        buildList {
            var current: Throwable? = throwable
            while (current != null) {
                // A null message becomes empty, e.g. "java.io.IOException: ".
                add("${current::class.qualifiedName}: ${current.message.orEmpty()}")
                current = current.cause
            }
        }
    // The outermost HttpStatusException wins if several are nested.
    val statusException =
        generateSequence(throwable) { it.cause }
            .firstOrNull { it is HttpStatusException } as? HttpStatusException

    return buildString {
        appendLine(title)
        appendLine()
        // Numbering starts at 1 for the thrown error, so one wrapped cause yields #1 and #2.
        causeChain.forEachIndexed { index, message ->
            appendLine("#${index + 1} $message")
        }
        if (statusException != null) {
            appendLine()
            appendLine("HTTP 状态: ${statusException.status.value} ${statusException.status.description}")
            appendLine("请求地址: ${statusException.requestUrl}")
            // Optional sections are skipped when blank and trimmed when present.
            if (statusException.bodyText.isNotBlank()) {
                appendLine()
                appendLine("响应体:")
                appendLine(statusException.bodyText.trim())
            }
            statusException.dumpedCurlRequest
                ?.takeIf { it.isNotBlank() }
                ?.let { dump ->
                    appendLine()
                    appendLine("请求复现:")
                    appendLine(dump.trim())
                }
        }
    }.trim()
}
