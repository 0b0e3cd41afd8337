package com.github.zenvonia.zhihu.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * How the next pane enters when the reader moves to another answer; NONE is an ordinary open.
 */
enum class ArticleAnswerTransitionDirection {
    NONE,
    VERTICAL_NEXT,
    VERTICAL_PREVIOUS,
    HORIZONTAL_NEXT,
    HORIZONTAL_PREVIOUS,
}

/**
 * Shared by every open answer (one instance in Koin): the navigator that knows the answers around
 * the current one, and the direction of the switch in progress.
 */
class ArticleAnswerSwitchState {
    var navigator by mutableStateOf<AnswerNavigator?>(null)
    var answerTransitionDirection by mutableStateOf(ArticleAnswerTransitionDirection.NONE)
}
