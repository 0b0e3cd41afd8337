package com.github.zenvonia.zhihu.viewmodel.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A page to fetch for local recommendations. An id of 0 lets the database assign one.
 */
@Entity(tableName = "crawling_tasks")
data class CrawlingTask(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val url: String,
    val reason: CrawlingReason,
    val status: CrawlingStatus = CrawlingStatus.PENDING,
    val priority: Int = 0,
    val createdAt: Long = System.currentTimeMillis(),
    val executedAt: Long? = null,
    val errorMessage: String? = null,
)
