/*
 * Provides shared composable lambdas for the image viewer: an image slot that draws nothing, a
 * white back-arrow icon whose content description is the close-viewer string, and white
 * title-sized text for a page number. As object fields, each lambda is built once, and the same
 * instance is handed out on every use.
 */
package org.lorrevex.markdown.compose

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.lorrevex.markdown.MarkdownImageBlock
import org.lorrevex.markdown.compose.generated.resources.Res
import org.lorrevex.markdown.compose.generated.resources.close_image_viewer
import org.lorrevex.markdown.compose.generated.resources.ic_arrow_back_24dp

/** Static Compose lambdas used by [MarkdownImageViewer]. */
@Suppress("ktlint:standard:function-naming", "unused")
internal object ComposableSingletonsMarkdownImageViewer {
    internal val emptyImageSlot: @Composable RowScope.(MarkdownImageBlock) -> Unit = {}

    /**
     * The tint is fixed to white instead of coming from the theme.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.ic_arrow_back_24dp),
            contentDescription = stringResource(Res.string.close_image_viewer),
            tint = Color.White,
        )
    }

    /**
     * Shows the Int exactly as it is passed in, with no offset added.
     */
    internal val pageIndexText: @Composable AnimatedContentScope.(Int) -> Unit = { index ->
        Text(
            text = index.toString(),
            color = Color.White,
            style = MaterialTheme.typography.titleLarge,
        )
    }
}
