package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One visited destination; destinationKey is unique, so visiting it again replaces the row with a
 * new browsedAt.
 */
@Entity(
    tableName = "browsing_history",
    indices = [Index(value = ["destinationKey"], unique = true)],
)
data class BrowsingHistoryEntry(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val destinationKey: String,
    val destinationJson: String,
    val browsedAt: Long = currentEpochMillis(),
)
