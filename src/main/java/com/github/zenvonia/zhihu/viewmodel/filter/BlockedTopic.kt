/*
 * Room entity for a blocked_topics row, keyed by topicId; addedTime defaults to
 * currentEpochMillis().
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "blocked_topics")
data class BlockedTopic(
    @PrimaryKey
    val topicId: String,
    val topicName: String,
    val addedTime: Long = currentEpochMillis(),
)
