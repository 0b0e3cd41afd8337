/*
 * Reads and writes blocked question authors through suspend Room calls, all on the table named by
 * BlockedQuestionAuthor.TABLE_NAME.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BlockedQuestionAuthorDao {
    /**
     * REPLACE overwrites any row with the same userId, so blocking the same author again updates
     * their name, avatar and createdTime.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun insertUser(user: BlockedQuestionAuthor)

    /**
     * Newest first, since createdTime holds epoch milliseconds.
     */
    @Query("SELECT * FROM ${BlockedQuestionAuthor.TABLE_NAME} ORDER BY createdTime DESC")
    suspend fun getAllUsers(): List<BlockedQuestionAuthor>

    @Query("SELECT EXISTS(SELECT * FROM ${BlockedQuestionAuthor.TABLE_NAME} WHERE userId = :userId)")
    suspend fun isUserBlocked(userId: String): Boolean

    @Query("DELETE FROM ${BlockedQuestionAuthor.TABLE_NAME} WHERE userId = :userId")
    suspend fun deleteUserById(userId: String)

    @Query("SELECT COUNT(*) FROM ${BlockedQuestionAuthor.TABLE_NAME}")
    suspend fun getUserCount(): Int

    @Query("DELETE FROM ${BlockedQuestionAuthor.TABLE_NAME}")
    suspend fun clearAllUsers()
}
