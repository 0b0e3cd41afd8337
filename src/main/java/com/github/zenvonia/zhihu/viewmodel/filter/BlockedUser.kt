package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A user whose content is hidden from recommendations; one row per userId.
 */
@Entity(tableName = "blocked_users")
data class BlockedUser(
    @PrimaryKey
    val userId: String,
    val userName: String,
    val urlToken: String? = null,
    val avatarUrl: String? = null,
    val createdTime: Long = currentEpochMillis(),
)
