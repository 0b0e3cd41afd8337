package com.github.zenvonia.zhihu.viewmodel.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One content item found by a crawling task; taskId is not a foreign key.
 */
@Entity(tableName = "crawling_results")
data class CrawlingResult(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val taskId: Long,
    val contentId: String,
    val title: String,
    val summary: String,
    val url: String,
    val reason: CrawlingReason,
    val score: Double,
    val createdAt: Long = System.currentTimeMillis(),
)
