/*
 * Prefetches the next answer only when the navigator is at its last history entry, and the
 * previous answer on every call.
 */
package com.github.zenvonia.zhihu.viewmodel

context(switchState: ArticleAnswerSwitchState)
internal suspend fun loadArticlePrefetch(model: ArticleViewModel) {
    val navigator = switchState.navigator ?: return
    if (navigator.currentAnswerIndex >= navigator.answerHistory.size - 1) {
        // 预加载
        navigator.prefetchNext(model.article.id)
    }

    // 向前预加载
    navigator.prefetchPrevious(model.article.id)
}
