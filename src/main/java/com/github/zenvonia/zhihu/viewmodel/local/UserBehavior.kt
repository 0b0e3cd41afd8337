package com.github.zenvonia.zhihu.viewmodel.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One user action on a content item; action is free text, and "like" is counted by
 * LocalContentDao.getMostLikedContent.
 */
@Entity(tableName = "user_behaviors")
data class UserBehavior(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val contentId: String,
    val action: String,
    val timestamp: Long = System.currentTimeMillis(),
    val duration: Long? = null,
)
