/*
 * A topic's id and name as a kotlinx-serializable record.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import kotlinx.serialization.Serializable

@Serializable
data class TopicBackup(
    val topicId: String,
    val topicName: String,
)
