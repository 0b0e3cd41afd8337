/*
 * Passes the modifier and content unchanged to MarkdownSelectionContainer, which
 * PersistentSelectionContainer uses as its selection engine.
 */
package com.hrm.markdown.renderer.selection

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.hrm.markdown.renderer.selection.androidx.MarkdownSelectionContainer

@Composable
internal fun PersistentSelectionEngine(
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    MarkdownSelectionContainer(
        modifier = modifier,
        content = content,
    )
}
