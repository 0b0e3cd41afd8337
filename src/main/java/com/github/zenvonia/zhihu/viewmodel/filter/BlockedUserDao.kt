/*
 * Declares the blocked_users operations: a replacing insert, lookups and deletes by userId, a
 * count, a full clear, and a list read newest first by createdTime, all suspending.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BlockedUserDao {
    /**
     * Blocking an already-blocked userId replaces the whole row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: BlockedUser)

    @Query("SELECT * FROM blocked_users ORDER BY createdTime DESC")
    suspend fun getAllUsers(): List<BlockedUser>

    /**
     * An unknown userId gives false rather than throwing.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM blocked_users WHERE userId = :userId)")
    suspend fun isUserBlocked(userId: String): Boolean

    @Query("DELETE FROM blocked_users WHERE userId = :userId")
    suspend fun deleteUserById(userId: String)

    @Query("SELECT COUNT(*) FROM blocked_users")
    suspend fun getUserCount(): Int

    @Query("DELETE FROM blocked_users")
    suspend fun clearAllUsers()
}
