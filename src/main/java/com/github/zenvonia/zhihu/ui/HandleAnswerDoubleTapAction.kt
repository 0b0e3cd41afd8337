/*
 * Wraps the answer's double-tap handling as a no-argument function object, holding the article,
 * view model, navigator, environment, haptic feedback and the UI states that the handler may read
 * or change. Each invoke passes them to handleAnswerDoubleTap in the same order as
 * AnswerDoubleTapPointerHandler does. This lets one prepared object stand wherever a plain () ->
 * Unit callback is expected.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.ui.article.AnswerDoubleTapAction
import com.github.zenvonia.zhihu.viewmodel.ArticleViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment

private class HandleAnswerDoubleTapAction(
    private val article: Article,
    private val answerDoubleTapState: MutableState<AnswerDoubleTapAction>,
    private val hapticFeedback: HapticFeedback,
    private val viewModel: ArticleViewModel,
    private val navigator: Navigator,
    private val showDoubleTapActionDialogState: MutableState<Boolean>,
    private val environment: ZhihuApiEnvironment,
    private val showCommentsState: MutableState<Boolean>,
    private val isImmersiveModeState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        handleAnswerDoubleTap(
            article,
            answerDoubleTapState,
            hapticFeedback,
            viewModel,
            navigator,
            showDoubleTapActionDialogState,
            environment,
            showCommentsState,
            isImmersiveModeState,
        )
    }
}
