package com.github.zenvonia.zhihu.markdown

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.navigation.SegmentCommentHolder
import com.hrm.markdown.parser.ast.Document
import com.hrm.markdown.parser.ast.SegmentHighlight
import com.hrm.markdown.renderer.LocalOnSegmentHighlightClick

/** Opens the comments of a text segment. */
val LocalSegmentCommentHost: ProvidableCompositionLocal<(SegmentCommentHolder) -> Unit> =
    staticCompositionLocalOf { {} }

/** Opens the action sheet of a tapped segment. */
val LocalSegmentActionSheetHost: ProvidableCompositionLocal<(SegmentActionSheetState) -> Unit> =
    staticCompositionLocalOf { {} }

/**
 * The comment sheet of a segment: shown while the first argument is true, dismissed through the
 * second. The app shell provides the comment screen; by default nothing is shown.
 */
val LocalSegmentCommentSheet: ProvidableCompositionLocal<@Composable (Boolean, () -> Unit, SegmentCommentHolder) -> Unit> =
    staticCompositionLocalOf { { _, _, _ -> } }

/**
 * A tapped segment: its [text], and the [holder] of its comments when the segment carries them.
 * The sheet stays open until [visible] turns false.
 */
class SegmentActionSheetState(
    val text: String,
    val holder: SegmentCommentHolder?,
) {
    var visible by mutableStateOf(true)
}

/**
 * Turns taps on the segment highlights of [document] into action sheets through
 * [LocalSegmentActionSheetHost].
 */
@Composable
fun SegmentHighlightInteractionHost(document: Document, content: @Composable () -> Unit) {
    val actionSheetHost = LocalSegmentActionSheetHost.current
    val onHighlightClick = remember(document, actionSheetHost) {
        { highlight: SegmentHighlight ->
            actionSheetHost(SegmentActionSheetState(highlight.text, highlight.commentHolder()))
        }
    }
    CompositionLocalProvider(LocalOnSegmentHighlightClick provides onHighlightClick) {
        content()
    }
}

/** The comment holder a highlight's attributes describe, or null when one is missing. */
private fun SegmentHighlight.commentHolder(): SegmentCommentHolder? {
    return SegmentCommentHolder(
        contentId = attributes["contentId"] ?: return null,
        contentType = attributes["contentType"] ?: return null,
        segmentId = attributes["segmentId"] ?: return null,
        segmentContent = text,
        paragraphId = attributes["paragraphId"] ?: return null,
        startOffset = attributes["startOffset"]?.toIntOrNull() ?: return null,
        endOffset = attributes["endOffset"]?.toIntOrNull() ?: return null,
    )
}

/** The sheet of a tapped segment: copy its text, or open its comments. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SegmentActionSheet(action: SegmentActionSheetState) {
    if (!action.visible) return
    val clipboard = LocalClipboardManager.current
    val commentHost = LocalSegmentCommentHost.current
    ModalBottomSheet(onDismissRequest = { action.visible = false }) {
        Column(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
            Text(
                text = action.text,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
            ListItem(
                headlineContent = { Text("复制") },
                modifier = Modifier.clickable {
                    clipboard.setText(AnnotatedString(action.text))
                    action.visible = false
                },
            )
            action.holder?.let { holder ->
                ListItem(
                    headlineContent = { Text("查看评论") },
                    modifier = Modifier.clickable {
                        action.visible = false
                        commentHost(holder)
                    },
                )
            }
        }
    }
}
