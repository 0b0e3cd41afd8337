/*
 * Exposes footnote navigation state through a composition local that defaults to null, so code
 * without a provider sees null. The remembered state is rebuilt when the scope or the
 * materializeDefinition instance changes. Passing a new lambda on each recomposition therefore
 * creates a fresh state every time.
 */
package org.lorrevex.markdown.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

val LocalMarkdownFootnoteNavigationState: ProvidableCompositionLocal<MarkdownFootnoteNavigationState?> =
    compositionLocalOf { null }

/**
 * Remembers a footnote navigation state bound to the composition's coroutine scope.
 */
@Composable
fun rememberMarkdownFootnoteNavigationState(
    materializeDefinition: (String) -> Boolean = { false },
): MarkdownFootnoteNavigationState {
    val coroutineScope = rememberCoroutineScope()
    return remember(coroutineScope, materializeDefinition) {
        MarkdownFootnoteNavigationState(coroutineScope, materializeDefinition)
    }
}
