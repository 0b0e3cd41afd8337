/*
 * Declares the database operations on the filter's blocked-content records: insert, read all or by
 * reason newest first, and delete one record or all of them.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface BlockedContentRecordDao {
    /**
     * Returns the new row id.
     */
    @Insert
    suspend fun insertRecord(record: BlockedContentRecord): Long

    /**
     * Newest first.
     */
    @Query("SELECT * FROM blocked_content_records ORDER BY blockedTime DESC")
    suspend fun getAllRecords(): List<BlockedContentRecord>

    /**
     * The reason must match exactly; results come newest first, as in getAllRecords.
     */
    @Query("SELECT * FROM blocked_content_records WHERE blockReason = :blockReason ORDER BY blockedTime DESC")
    suspend fun getRecordsByReason(blockReason: String): List<BlockedContentRecord>

    @Query("DELETE FROM blocked_content_records WHERE id = :id")
    suspend fun deleteRecord(id: Long)

    /**
     * Removes every row in the table.
     */
    @Query("DELETE FROM blocked_content_records")
    suspend fun clearAllRecords()
}
