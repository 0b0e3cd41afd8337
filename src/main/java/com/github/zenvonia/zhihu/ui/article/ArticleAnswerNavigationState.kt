package com.github.zenvonia.zhihu.ui.article

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.viewmodel.ArticleAnswerSwitchState
import com.github.zenvonia.zhihu.viewmodel.ArticleViewModel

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
