package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

/**
 * The pin editor; opened from a topic, it starts with that topic chosen.
 */
@Serializable
data class WritePin(val topicId: String = "", val topicName: String = "") : NavDestination
