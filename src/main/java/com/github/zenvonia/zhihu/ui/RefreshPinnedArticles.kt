/*
 * Lets UI code refresh pinned articles by passing the environment to loadPinnedArticles.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.viewmodel.ColumnViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment

internal suspend fun ColumnViewModel.refreshPinnedArticles(environment: ZhihuApiEnvironment) {
    loadPinnedArticles(environment)
}
