package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.time.Clock

/**
 * Wall-clock time in milliseconds since the Unix epoch; it is not monotonic.
 */
internal fun currentEpochMillis(): Long = Clock.System.now().toEpochMilliseconds()

/**
 * keywordType holds a KeywordType name as text. An id of 0 lets the database assign one.
 */
@Entity(tableName = "blocked_keywords")
data class BlockedKeyword(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val keyword: String,
    val keywordType: String = KeywordType.EXACT_MATCH.name,
    val caseSensitive: Boolean = false,
    val isRegex: Boolean = false,
    val createdTime: Long = currentEpochMillis(),
)
