/*
 * Called with each new scroll offset, it updates the article view model's read progress and
 * read-event sync, then keeps the remembered scroll position in step once restoring has reached
 * it.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.State
import com.github.zenvonia.zhihu.viewmodel.AigcVoteService
import com.github.zenvonia.zhihu.viewmodel.ArticleViewModel

internal class AigcReadProgressSync(
    private val viewModel: ArticleViewModel,
    private val aigcVote: AigcVoteService,
    private val scrollState: ScrollState,
    private val effectiveScrollMaxDelegate: State<Int>,
) : suspend (Int) -> Unit {
    override suspend fun invoke(scrollY: Int) {
        val effectiveScrollMax = effectiveScrollMaxDelegate.value
        viewModel.updateAigcReadProgress(scrollY, effectiveScrollMax)
        viewModel.syncAigcReadEventIfEligible(aigcVote)
        if (viewModel.rememberedScrollYSync) {
            viewModel.rememberedScrollY = scrollY
        }
        // Syncing turns on only when the offset equals the remembered one and the content's
        // maximum scroll is no longer Int.MAX_VALUE.
        if (scrollY == viewModel.rememberedScrollY && scrollState.maxValue != Int.MAX_VALUE) {
            viewModel.rememberedScrollYSync = true
        }
    }
}
