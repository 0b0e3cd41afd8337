/*
 * Defines the Room row for a blocked question author, keyed by userId, with createdTime defaulting
 * to now in epoch milliseconds.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = BlockedQuestionAuthor.TABLE_NAME)
@androidx.annotation.Keep
data class BlockedQuestionAuthor(@PrimaryKey val userId: String, val userName: String, val urlToken: String? = null, val avatarUrl: String? = null, val createdTime: Long = currentEpochMillis()) {
    companion object {
        /**
         * The DAO's queries reuse this name.
         */
        const val TABLE_NAME = "blocked_question_authors"
    }
}
