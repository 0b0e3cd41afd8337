/*
 * Pointer input handler that watches tap gestures on an answer and, on each double tap, passes the
 * article, states and services it was built with to handleAnswerDoubleTap. No single-tap or
 * long-press callback is given, so only double taps do anything here.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.ui.article.AnswerDoubleTapAction
import com.github.zenvonia.zhihu.viewmodel.ArticleViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment

/**
 * The MutableState fields are handed on as holders, not their values, so the tap handler sees
 * their contents at tap time.
 */
internal class AnswerDoubleTapPointerHandler(
    private val article: Article,
    private val answerDoubleTapState: MutableState<AnswerDoubleTapAction>,
    private val hapticFeedback: HapticFeedback,
    private val viewModel: ArticleViewModel,
    private val navigator: Navigator,
    private val showDoubleTapActionDialogState: MutableState<Boolean>,
    private val environment: ZhihuApiEnvironment,
    private val showCommentsState: MutableState<Boolean>,
    private val isImmersiveModeState: MutableState<Boolean>,
) : PointerInputEventHandler {
    /**
     * detectTapGestures keeps looping over gestures until the pointer input coroutine is
     * cancelled, so one call serves every later double tap.
     */
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onDoubleTap = {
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
        })
    }
}
