/*
 * Serializable navigation destination for a question; title defaults to empty.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data class Question(val questionId: Long, val title: String = "") : NavDestination
