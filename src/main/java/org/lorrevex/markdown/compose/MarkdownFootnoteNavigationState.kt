package org.lorrevex.markdown.compose

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Scrolls to footnote definitions: each composed definition registers its requester under its
 * label; [navigateTo] brings it into view, or asks [materializeDefinition] to compose it first.
 */
class MarkdownFootnoteNavigationState(
    private val coroutineScope: CoroutineScope,
    private val materializeDefinition: (String) -> Boolean,
) {
    private val definitions = HashMap<String, BringIntoViewRequester>()

    fun registerDefinition(label: String, bringIntoViewRequester: BringIntoViewRequester) {
        definitions[label] = bringIntoViewRequester
    }

    /** Removes [label] only if it is still held by [bringIntoViewRequester]. */
    fun unregisterDefinition(label: String, bringIntoViewRequester: BringIntoViewRequester) {
        if (definitions[label] === bringIntoViewRequester) definitions.remove(label)
    }

    /** Returns false when the definition is neither composed nor can be. */
    fun navigateTo(label: String): Boolean {
        val requester = definitions[label] ?: return materializeDefinition(label)
        coroutineScope.launch { requester.bringIntoView() }
        return true
    }
}
