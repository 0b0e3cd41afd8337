package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ContentOpenEventDao {
    /**
     * Returns the new row id.
     */
    @Insert
    suspend fun insert(event: ContentOpenEvent): Long

    /**
     * The subset of contentIds of this contentType that was opened at least once (not counting
     * openings from excludedFrom), each once.
     */
    @Query("SELECT DISTINCT contentId FROM content_open_events WHERE contentType = :contentType AND contentId IN (:contentIds) AND openFrom != :excludedFrom")
    suspend fun getOpenedContentIds(contentType: String, contentIds: List<String>, excludedFrom: String = ""): List<String>

    @Query("DELETE FROM content_open_events WHERE openedAt < :before")
    suspend fun deleteOpenedBefore(before: Long)
}
