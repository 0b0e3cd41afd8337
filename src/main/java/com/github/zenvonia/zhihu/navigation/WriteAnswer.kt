package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

/**
 * The answer editor for one question.
 */
@Serializable
data class WriteAnswer(val questionId: Long, val questionTitle: String = "") : NavDestination
