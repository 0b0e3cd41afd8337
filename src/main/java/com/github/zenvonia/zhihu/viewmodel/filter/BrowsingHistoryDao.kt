package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BrowsingHistoryDao {
    /**
     * A destinationKey already stored is replaced, so the revisited entry gets the new browsedAt.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: BrowsingHistoryEntry)

    @Query("SELECT destinationKey FROM browsing_history ORDER BY browsedAt DESC")
    suspend fun getDestinationsNewestFirst(): List<String>

    /**
     * The stored destinations as JSON, newest first; the keys above are not JSON.
     */
    @Query("SELECT destinationJson FROM browsing_history ORDER BY browsedAt DESC")
    suspend fun getDestinationJsonNewestFirst(): List<String>

    @Query("DELETE FROM browsing_history WHERE destinationKey = :destinationKey")
    suspend fun delete(destinationKey: String)

    /**
     * Keeps only the limit newest rows by browsedAt. A limit of 0 clears everything, while a
     * negative SQLite limit deletes nothing.
     */
    @Query(
        "DELETE FROM browsing_history WHERE destinationKey NOT IN (" +
            "SELECT destinationKey FROM browsing_history ORDER BY browsedAt DESC LIMIT :limit)",
    )
    suspend fun keepNewest(limit: Int)

    @Query("DELETE FROM browsing_history")
    suspend fun clear()
}
