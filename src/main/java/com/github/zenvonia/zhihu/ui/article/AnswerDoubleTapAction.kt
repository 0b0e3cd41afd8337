package com.github.zenvonia.zhihu.ui.article

/**
 * What a double tap on an answer does. Ask shows the dialog that picks one of the others.
 */
enum class AnswerDoubleTapAction {
    Ask,
    None,
    VoteUp,
    OpenComments,
    OpenQuestion,
    ToggleImmersive,
}

/** The stored setting: the chosen [AnswerDoubleTapAction]'s name. */
const val PREF_ANSWER_DOUBLE_TAP_ACTION = "answerDoubleTapAction"
