/*
 * Declares database access for filtered-out feed records: they are written one at a time, read
 * back as a live list with the newest block time first, and removed singly, all at once or by
 * trimming to the newest entries.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BlockedFeedRecordDao {
    /**
     * A record whose id already exists overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: BlockedFeedRecord): Long

    @Query("SELECT * FROM blocked_feed_records ORDER BY blockedTime DESC")
    fun observeAll(): Flow<List<BlockedFeedRecord>>

    @Query("DELETE FROM blocked_feed_records WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM blocked_feed_records")
    suspend fun clearAll()

    // 只保留最近500条记录。
    @Query(
        """
        DELETE FROM blocked_feed_records
        WHERE id NOT IN (
            SELECT id FROM blocked_feed_records
            ORDER BY blockedTime DESC
            LIMIT 500
        )
    """,
    )
    suspend fun maintainLimit()
}
