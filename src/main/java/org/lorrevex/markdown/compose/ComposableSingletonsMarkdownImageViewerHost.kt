package org.lorrevex.markdown.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import org.lorrevex.markdown.MarkdownImageBlock

/** Static Compose lambdas used by the image viewer host. */
@Suppress("unused")
internal object ComposableSingletonsMarkdownImageViewerHost {
    /**
     * Draws nothing. Every read returns this one shared lambda instance.
     */
    internal val emptyImageSlot: @Composable RowScope.(MarkdownImageBlock) -> Unit = {}
}
