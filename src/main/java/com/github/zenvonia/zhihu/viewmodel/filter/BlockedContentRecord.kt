package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A feed item the filter hid. matchedKeywords is a JSON list of MatchedKeywordInfo.
 */
@Entity(tableName = "blocked_content_records")
data class BlockedContentRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val contentId: String,
    val contentType: String,
    val title: String,
    val excerpt: String? = null,
    val authorName: String? = null,
    val authorId: String? = null,
    val blockedTime: Long = currentEpochMillis(),
    val blockReason: String,
    val matchedKeywords: String = "[]",
)
