package com.github.zenvonia.zhihu.viewmodel

/**
 * A collection navigator is always kept. Question or pagination navigators are reused only for the
 * same question; any other navigator is replaced.
 */
context(sharedData: ArticleAnswerSwitchState)
internal fun loadArticleNavigatorSetup(model: ArticleViewModel, environment: ZhihuApiEnvironment) {
    // Initialize navigator if needed
    if (sharedData.navigator !is CollectionAnswerNavigator) {
        val currentNav = sharedData.navigator
        val needsNewNavigator = when (currentNav) {
            is QuestionAnswerNavigator -> currentNav.questionId != model.questionId
            is PaginationInfoNavigator -> currentNav.questionId != model.questionId
            else -> true
        }
        if (needsNewNavigator) {
            sharedData.navigator = QuestionAnswerNavigator(
                questionId = model.questionId,
                environment = environment,
            )
        }
    }

    // Runs for every navigator, collection ones included. "此问题" labels the entry when the
    // navigator has no source name.
    sharedData.navigator?.pushAnswer(
        model.toCachedContent(sharedData.navigator?.sourceName ?: "此问题"),
    )
}
