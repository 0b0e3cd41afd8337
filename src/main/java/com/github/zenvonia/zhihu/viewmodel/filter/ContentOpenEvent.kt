package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One opening of a content item; openFrom names the screen it was opened from.
 */
@Entity(
    tableName = "content_open_events",
    indices = [Index(value = ["contentType", "contentId"]), Index(value = ["openedAt"])],
)
data class ContentOpenEvent(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val contentType: String,
    val contentId: String,
    val questionId: Long? = null,
    val openFrom: String,
    val openedAt: Long = currentEpochMillis(),
)
