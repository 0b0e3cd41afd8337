package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * How often one feed item was shown and whether the user interacted with it. id is
 * "targetType:targetId".
 */
@Entity(tableName = "content_view_records")
data class ContentViewRecord(
    @PrimaryKey
    val id: String,
    val targetType: String,
    val targetId: String,
    val viewCount: Int = 1,
    val hasInteraction: Boolean = false,
    val firstViewTime: Long = currentEpochMillis(),
    val lastViewTime: Long = firstViewTime,
    val lastInteractionTime: Long? = null,
)
