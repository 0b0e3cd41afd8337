/*
 * When its composition effect is disposed, undoes a footnote definition's registration with the
 * navigation state, passing the same label and bring-into-view requester it was built with.
 */
package org.lorrevex.markdown.compose

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.DisposableEffectResult
import org.lorrevex.markdown.MarkdownFootnoteDefinition

internal class FootnoteDefinitionDisposable(
    private val footnoteNavigationState: MarkdownFootnoteNavigationState?,
    private val block: MarkdownFootnoteDefinition,
    private val bringIntoViewRequester: BringIntoViewRequester,
) : DisposableEffectResult {
    override fun dispose() {
        // A null navigation state makes disposal a no-op.
        footnoteNavigationState?.unregisterDefinition(
            label = block.label,
            bringIntoViewRequester = bringIntoViewRequester,
        )
    }
}
