/*
 * Room access to the not-interested table: observe all keys, insert one, or delete by key.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface NotInterestedContentDao {
    /**
     * Room re-emits the full key list whenever the table changes.
     */
    @Query("SELECT contentKey FROM not_interested_contents")
    fun observeContentKeys(): Flow<List<String>>

    /**
     * REPLACE means re-inserting an existing key overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(content: NotInterestedContent)

    @Query("DELETE FROM not_interested_contents WHERE contentKey = :contentKey")
    suspend fun delete(contentKey: String)
}
