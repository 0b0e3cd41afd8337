/*
 * Dispatches one double tap on a reader page by the action held in answerDoubleTapState, read at
 * each call. It flips caller-owned flags, navigates, or gives haptic feedback and starts a vote;
 * the caller owns those states and whatever they show.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.lifecycle.viewModelScope
import com.github.zenvonia.zhihu.data.VoteUpState
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.navigation.Question
import com.github.zenvonia.zhihu.ui.article.AnswerDoubleTapAction
import com.github.zenvonia.zhihu.viewmodel.ArticleViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import kotlinx.coroutines.launch

/**
 * Runs the chosen double-tap action: vote up (or take the vote back), open the comments or the
 * question, or toggle immersive reading; with no choice yet it asks for one.
 */
internal fun handleAnswerDoubleTap(
    article: Article,
    answerDoubleTapState: MutableState<AnswerDoubleTapAction>,
    hapticFeedback: HapticFeedback,
    viewModel: ArticleViewModel,
    navigator: Navigator,
    showDoubleTapActionDialogState: MutableState<Boolean>,
    environment: ZhihuApiEnvironment,
    showCommentsState: MutableState<Boolean>,
    isImmersiveModeState: MutableState<Boolean>,
) {
    when (answerDoubleTapState.value) {
        // Ask performs no action on this tap; it only opens the chooser.
        AnswerDoubleTapAction.Ask -> showDoubleTapActionDialogState.value = true
        AnswerDoubleTapAction.None -> Unit
        AnswerDoubleTapAction.VoteUp -> {
            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
            // A second vote-up tap withdraws the vote: Up goes to Neutral, and any other state
            // goes to Up.
            val target = if (viewModel.voteUpState == VoteUpState.Up) VoteUpState.Neutral else VoteUpState.Up
            // Launched in viewModelScope, so the vote request keeps running after the page leaves
            // composition, until the view model is cleared.
            viewModel.viewModelScope.launch { viewModel.vote(environment, target) }
        }
        AnswerDoubleTapAction.OpenComments -> showCommentsState.value = true
        // Tapping on an article, or on an answer whose questionId is still 0, does nothing.
        AnswerDoubleTapAction.OpenQuestion ->
            // Articles and answers not yet loaded have no question to open.
            if (article.type == ArticleType.Answer && viewModel.questionId != 0L) {
                // The view model's title is passed along as the question's title.
                navigator.onNavigate(Question(viewModel.questionId, viewModel.title))
            }
        AnswerDoubleTapAction.ToggleImmersive -> isImmersiveModeState.value = !isImmersiveModeState.value
    }
}
