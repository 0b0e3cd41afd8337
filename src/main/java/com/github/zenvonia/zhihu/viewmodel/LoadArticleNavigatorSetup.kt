/*
 * Makes sure the switch state has a navigator for this answer's question, then records the answer
 * in it. A collection navigator is kept as it is. A question or pagination navigator is replaced
 * only when its questionId differs, and any other value is replaced with a new
 * QuestionAnswerNavigator.
 */
package com.github.zenvonia.zhihu.viewmodel

context(switchState: ArticleAnswerSwitchState)
internal fun loadArticleNavigatorSetup(model: ArticleViewModel, environment: ZhihuApiEnvironment) {
    // Initialize navigator if needed
    if (switchState.navigator !is CollectionAnswerNavigator) {
        val currentNav = switchState.navigator
        // A null navigator also falls to else, so a new one is created.
        val needsNewNavigator = when (currentNav) {
            is QuestionAnswerNavigator -> currentNav.questionId != model.questionId
            is PaginationInfoNavigator -> currentNav.questionId != model.questionId
            else -> true
        }
        if (needsNewNavigator) {
            switchState.navigator = QuestionAnswerNavigator(
                questionId = model.questionId,
                environment = environment,
            )
        }
    }

    // Labels the cached answer with the navigator's sourceName, or a default label when that is
    // null.
    switchState.navigator?.pushAnswer(
        model.toCachedContent(switchState.navigator?.sourceName ?: "此问题"),
    )
}
