package com.github.zenvonia.zhihu.viewmodel.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A recommendation shown in the feed. The caller supplies the id; navDestination is serialized
 * NavDestination JSON.
 */
@Entity(tableName = "local_feeds")
data class LocalFeed(
    @PrimaryKey
    val id: String,
    val resultId: Long,
    val title: String,
    val summary: String,
    val reasonDisplay: String,
    val navDestination: String? = null,
    val userFeedback: Double = 0.0,
    val createdAt: Long = System.currentTimeMillis(),
)
