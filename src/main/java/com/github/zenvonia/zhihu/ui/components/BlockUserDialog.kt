package com.github.zenvonia.zhihu.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Asks before blocking the author of a card, or the author of its question, in recommendations.
 */
@Composable
fun BlockUserDialog(
    request: FeedAuthorBlockRequest,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val role = when (request.type) {
        FeedAuthorBlockType.CONTENT_AUTHOR -> "作者"
        FeedAuthorBlockType.QUESTION_AUTHOR -> "提问者"
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = ComposableSingletonsBlockUserDialog.personOffIcon,
        title = { Text("屏蔽$role「${request.userName}」") },
        text = { Text("推荐中将不再显示该$role 的内容，可在屏蔽设置中撤销。") },
        confirmButton = {
            TextButton(onClick = onConfirm, content = ComposableSingletonsBlockUserDialog.confirmLabel)
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsBlockUserDialog.cancelLabel)
        },
    )
}
