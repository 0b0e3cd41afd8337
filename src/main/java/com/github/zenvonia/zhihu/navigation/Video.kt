/*
 * Serializable navigation destination for one video, identified by Long id.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data class Video(val videoId: Long) : NavDestination
