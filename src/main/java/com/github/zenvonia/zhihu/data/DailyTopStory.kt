/*
 * Serializable record of one daily top story and its image.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

@Serializable
data class DailyTopStory(
    val id: Long,
    val title: String,
    val url: String,
    val hint: String,
    val image: String,
)
