/*
 * Collapses the user-expanded reading player on every call, and clears the overlay's stored route
 * only when not on an article.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState

internal fun syncReadingPlayerArticleState(
    isOnArticle: Boolean,
    readingPlayerOverlayOffsetState: ReadingPlayerOverlayOffsetState,
    isReadingPlayerExpandedByUser: MutableState<Boolean>,
) {
    isReadingPlayerExpandedByUser.value = false
    if (!isOnArticle) {
        readingPlayerOverlayOffsetState.clearRoute()
    }
}
