// Stand-in: compose-foundation's SelectionContainer, which provides LocalSelectionRegistrar.
package com.hrm.markdown.renderer.selection.androidx

import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun MarkdownSelectionContainer(
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    // Delegates straight to Compose's SelectionContainer, which supplies the selection registrar
    // that PersistentSelectionEngine's content reads.
    SelectionContainer(modifier = modifier, content = content)
}
