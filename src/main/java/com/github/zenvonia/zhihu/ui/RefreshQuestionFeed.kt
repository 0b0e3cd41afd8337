/*
 * Refreshes the question feed by passing the given environment to the view model's refresh.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.feed.QuestionFeedViewModel

internal fun refreshQuestionFeed(
    viewModel: QuestionFeedViewModel,
    paginationEnvironment: ZhihuApiEnvironment,
) {
    viewModel.refresh(paginationEnvironment)
}
