package com.hrm.markdown.renderer

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.staticCompositionLocalOf

/** Where the reader was before jumping to a footnote. */
sealed class FootnoteReturnPosition {
    data class Scroll(val value: Int) : FootnoteReturnPosition()

    data class LazyList(val index: Int, val offset: Int) : FootnoteReturnPosition()
}

/**
 * Footnote references and definitions on screen, by label, so taps can bring one into view; and
 * the positions to return to. A requested label asks its block to compose and register.
 */
class FootnoteNavigationState {
    private val definitions = mutableMapOf<String, BringIntoViewRequester>()
    private val references = mutableMapOf<String, BringIntoViewRequester>()
    private val returnPositions = mutableMapOf<String, FootnoteReturnPosition>()

    /** Labels whose definition is asked to compose. */
    val requestedDefinitions: MutableMap<String, Boolean> = mutableStateMapOf()

    /** Labels whose reference is asked to compose. */
    val requestedReferences: MutableMap<String, Boolean> = mutableStateMapOf()

    fun registerDefinition(label: String, requester: BringIntoViewRequester) {
        definitions[label] = requester
    }

    fun unregisterDefinition(label: String, requester: BringIntoViewRequester) {
        if (definitions[label] === requester) definitions.remove(label)
    }

    fun registerReference(label: String, requester: BringIntoViewRequester) {
        references[label] = requester
    }

    fun unregisterReference(label: String, requester: BringIntoViewRequester) {
        if (references[label] === requester) references.remove(label)
    }

    fun hasDefinition(label: String): Boolean = label in definitions

    fun rememberReturnPosition(label: String, scrollValue: Int) {
        returnPositions[label] = FootnoteReturnPosition.Scroll(scrollValue)
    }

    fun rememberLazyListPosition(label: String, index: Int, offset: Int) {
        returnPositions[label] = FootnoteReturnPosition.LazyList(index, offset)
    }

    fun getReturnPosition(label: String): FootnoteReturnPosition? = returnPositions[label]

    /** Brings the definition of [label] into view; false when it is not composed. */
    suspend fun bringDefinitionIntoView(label: String): Boolean {
        val requester = definitions[label] ?: return false
        requester.bringIntoView()
        return true
    }

    /** Brings the first reference to [label] into view; false when it is not composed. */
    suspend fun bringReferenceIntoView(label: String): Boolean {
        val requester = references[label] ?: return false
        requester.bringIntoView()
        return true
    }

    fun requestDefinition(label: String) {
        requestedDefinitions[label] = true
    }

    fun clearDefinitionRequest(label: String) {
        requestedDefinitions.remove(label)
    }

    fun requestReference(label: String) {
        requestedReferences[label] = true
    }

    fun clearReferenceRequest(label: String) {
        requestedReferences.remove(label)
    }
}

/**
 * What footnote navigation needs of the block list: whether blocks are composed page by page, the
 * lazy-list index of each footnote definition, and a way to compose every block.
 */
class MarkdownBlockRenderState(
    val effectivePagination: Boolean = false,
    val footnoteDefinitionItemIndexes: Map<String, Int> = emptyMap(),
    private val onExpandAllBlocks: () -> Unit = {},
) {
    fun expandAllBlocks() {
        onExpandAllBlocks()
    }
}

/** The footnote state of one document and the tap handlers built on it. */
class MarkdownNavigationHandlers(
    val footnoteNavigationState: FootnoteNavigationState,
    val onFootnoteClick: (String) -> Unit,
    val onFootnoteBackClick: (String) -> Unit,
)

val LocalFootnoteNavigationState: ProvidableCompositionLocal<FootnoteNavigationState?> =
    staticCompositionLocalOf { null }

/** Taps on a footnote's back arrow, with the footnote's label. */
val LocalOnFootnoteBackClick: ProvidableCompositionLocal<((String) -> Unit)?> = staticCompositionLocalOf { null }
