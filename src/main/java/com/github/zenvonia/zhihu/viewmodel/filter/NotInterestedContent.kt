/*
 * Room entity recording content keys marked not interested, one row per unique key.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Entity
import androidx.room.PrimaryKey

// 用户点击了「不感兴趣」的内容记录
@Entity(
    tableName = "not_interested_contents"
)
data class NotInterestedContent(
    @PrimaryKey
    val contentKey: String,
)
