/*
 * Room DAO for content_view_records: it inserts records, looks one up by id, counts all rows or
 * only the interacted ones, and clears the table.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Exposure records of feed items (content_view_records).
 */
@Dao
interface ContentFilterDao {
    /**
     * An existing id replaces its row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecord(record: ContentViewRecord)

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM content_view_records WHERE id = :id")
    suspend fun getRecord(id: String): ContentViewRecord?

    @Query("SELECT COUNT(*) FROM content_view_records")
    suspend fun getRecordCount(): Int

    /**
     * hasInteraction is stored as 1 or 0, so this counts the records whose flag is true.
     */
    @Query("SELECT COUNT(*) FROM content_view_records WHERE hasInteraction = 1")
    suspend fun getInteractedRecordCount(): Int

    /**
     * Deletes every record and leaves the table in place.
     */
    @Query("DELETE FROM content_view_records")
    suspend fun clearAllRecords()
}
