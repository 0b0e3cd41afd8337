package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A home-feed item that was filtered out, kept so it can be reviewed or opened later. An id of 0
 * lets the database assign one.
 */
@Entity(tableName = "blocked_feed_records")
data class BlockedFeedRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val title: String,
    val questionId: Long? = null,
    val authorName: String? = null,
    val authorId: String? = null,
    val url: String? = null,
    val content: String? = null,
    val blockedReason: String,
    val navDestinationJson: String? = null,
    val feedJson: String? = null,
    val blockedTime: Long = currentEpochMillis(),
)
