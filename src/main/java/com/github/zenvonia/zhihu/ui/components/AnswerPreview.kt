package com.github.zenvonia.zhihu.ui.components

/**
 * What the pull-to-switch card shows of the neighbouring answer; sourceLabel names the list it is
 * in, such as "此问题".
 */
data class AnswerPreview(
    val title: String,
    val authorName: String,
    val authorAvatarUrl: String,
    val sourceLabel: String,
)

/**
 * The answer-switch sensitivity setting kept within 0.25..4; anything not positive counts as 1.
 */
fun normalizedAnswerSwitchSensitivity(sensitivity: Float): Float =
    if (sensitivity.isNaN() || sensitivity <= 0f) 1f else sensitivity.coerceIn(0.25f, 4f)
