package org.lorrevex.markdown.compose

/**
 * Lambda fields compare by reference, so new lambdas make instances unequal.
 */
internal data class MarkdownDeferredLayout(
    val viewportHeightPx: Int,
    val viewportTopInWindowPx: Float,
    val scrollInProgress: Boolean,
    val scrollOffsetPx: () -> Int,
    val requestedOwnerKeys: Set<Any>,
    val onMaterializeOwner: (Any) -> Boolean,
    val compensateScrollBy: (Int) -> Unit = {},
)
