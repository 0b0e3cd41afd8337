/*
 * Forwards each scroll update to the view model's read progress, passing the scroll state's value
 * and the received number, but only while the article content is non-blank.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.ScrollState
import com.github.zenvonia.zhihu.viewmodel.ArticleViewModel

private class ArticleReadProgressUpdater(
    private val viewModel: ArticleViewModel,
    private val scrollState: ScrollState,
) : suspend (Int) -> Unit {
    override suspend fun invoke(scrollY: Int) {
        if (viewModel.content.isNotBlank()) {
            viewModel.updateAigcReadProgress(scrollState.value, scrollY)
        }
    }
}
