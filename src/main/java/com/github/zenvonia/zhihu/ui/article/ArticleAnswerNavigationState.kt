package com.github.zenvonia.zhihu.ui.article

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.ui.components.AnswerPreview
import com.github.zenvonia.zhihu.viewmodel.ArticleAnswerSwitchState
import com.github.zenvonia.zhihu.viewmodel.ArticleAnswerTransitionDirection
import com.github.zenvonia.zhihu.viewmodel.ArticleViewModel
import kotlinx.coroutines.CoroutineScope

/** The stored setting 左右滑动切换回答: answers switch by a sideways swipe ("horizontal") rather than a pull. */
const val PREF_HORIZONTAL_ANSWER_SWITCH = "horizontalAnswerSwitch"

/**
 * Moves from the open answer to the one before or after it in the navigator's list. In
 * "horizontal" mode the switch slides sideways, otherwise vertically. controller and scope are
 * taken as rememberArticleAnswerNavigationState passes them; switching needs neither.
 */
internal class ArticleAnswerNavigationState(
    private val state: ArticleAnswerSwitchState?,
    private val viewModel: ArticleViewModel,
    private val navigator: Navigator,
    @Suppress("unused") private val controller: NavHostController?,
    @Suppress("unused") private val scope: CoroutineScope,
    private val readingQueueSourceId: String?,
    initialAnswerSwitchMode: String,
) {
    var answerSwitchMode by mutableStateOf(initialAnswerSwitchMode)

    private val isHorizontal: Boolean get() = answerSwitchMode == "horizontal"

    /** The list's navigator, for an answer only: articles have no neighbours. */
    private val answerNavigator get() = state?.navigator?.takeIf { viewModel.article.type == ArticleType.Answer }

    /** The neighbours of the answer on screen in the navigator's list, whichever answer loaded last. */
    val previousCached get() = answerNavigator?.previousOf(viewModel.article.id)
    val nextCached get() = answerNavigator?.nextOf(viewModel.article.id)

    val previousAnswer: AnswerPreview? get() = previousCached?.toPreview()
    val nextAnswer: AnswerPreview? get() = nextCached?.toPreview()

    fun navigatePrevious() {
        val target = previousCached ?: return
        open(target, if (isHorizontal) ArticleAnswerTransitionDirection.HORIZONTAL_PREVIOUS else ArticleAnswerTransitionDirection.VERTICAL_PREVIOUS)
    }

    fun navigateNext() {
        val target = nextCached ?: return
        open(target, if (isHorizontal) ArticleAnswerTransitionDirection.HORIZONTAL_NEXT else ArticleAnswerTransitionDirection.VERTICAL_NEXT)
    }

    /**
     * Opens the answer as a new entry; its view model reads its own neighbours when it loads.
     */
    private fun open(target: ArticleViewModel.CachedAnswerContent, direction: ArticleAnswerTransitionDirection) {
        state?.answerTransitionDirection = direction
        navigator.onNavigate(Article(target.title, ArticleType.Answer, target.id, readingQueueSourceId))
    }

    private fun ArticleViewModel.CachedAnswerContent.toPreview() =
        AnswerPreview(title = content.take(60), authorName = authorName, authorAvatarUrl = authorAvatarUrl, sourceLabel = sourceName)
}

@Composable
internal fun rememberArticleAnswerNavigationState(
    switchState: ArticleAnswerSwitchState?,
    viewModel: ArticleViewModel,
    navigator: Navigator,
    navController: NavHostController?,
    answerSwitchMode: String,
    readingQueueSourceId: String?,
): ArticleAnswerNavigationState {
    val scope = rememberCoroutineScope()
    // Any change in these keys builds a fresh state; initialAnswerSwitchMode only seeds it.
    val navigationState =
        remember(
            switchState,
            viewModel,
            navigator,
            navController,
            scope,
            readingQueueSourceId,
        ) {
            ArticleAnswerNavigationState(
                state = switchState,
                viewModel = viewModel,
                navigator = navigator,
                controller = navController,
                scope = scope,
                readingQueueSourceId = readingQueueSourceId,
                initialAnswerSwitchMode = answerSwitchMode,
            )
        }

    // answerSwitchMode is left out of the remember keys, so a mode change keeps the same state
    // object; this copies the latest value into it after each committed composition.
    SideEffect {
        navigationState.answerSwitchMode = answerSwitchMode
    }

    return navigationState
}
