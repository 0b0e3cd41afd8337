/*
 * Room queries over the local recommendation tables: crawling tasks and their results, shown feed
 * entries and recorded user behaviors. Enum parameters go through the name converters, so reason
 * and status are compared against stored names. Timestamps are epoch milliseconds, and each
 * cleanup deletes only rows strictly older than its cutoff.
 */
package com.github.zenvonia.zhihu.viewmodel.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface LocalContentDao {
    /**
     * Default abort strategy: a task whose id already exists makes the insert fail.
     */
    @Insert
    suspend fun insertTasks(tasks: List<CrawlingTask>)

    /**
     * Replaces by primary key only; results with id 0 always get new rows, so one contentId can be
     * stored more than once.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertResults(results: List<CrawlingResult>)

    /**
     * Re-inserting an existing feed id replaces the whole row, including its userFeedback.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFeed(feed: LocalFeed)

    @Insert
    suspend fun insertBehavior(behavior: UserBehavior)

    @Update
    suspend fun updateTask(task: CrawlingTask)

    /**
     * Highest priority first; equal priorities come oldest first.
     */
    @Query("SELECT * FROM crawling_tasks WHERE status = :status ORDER BY priority DESC, createdAt ASC")
    suspend fun getTasksByStatus(status: CrawlingStatus): List<CrawlingTask>

    @Query("SELECT COUNT(*) FROM crawling_tasks WHERE reason = :reason AND status = :status")
    suspend fun getTaskCountByReasonAndStatus(reason: CrawlingReason, status: CrawlingStatus): Int

    @Query("SELECT * FROM crawling_results WHERE reason = :reason ORDER BY score DESC, createdAt DESC")
    suspend fun getResultsByReason(reason: CrawlingReason): List<CrawlingResult>

    /**
     * Newest first, at most limit rows; ordering by score is left to the caller.
     */
    @Query("SELECT * FROM crawling_results ORDER BY createdAt DESC LIMIT :limit")
    suspend fun getRecentResults(limit: Int): List<CrawlingResult>

    @Query("SELECT COUNT(*) FROM crawling_results WHERE reason = :reason")
    suspend fun getResultCountByReason(reason: CrawlingReason): Int

    @Query("SELECT * FROM local_feeds WHERE id = :feedId LIMIT 1")
    suspend fun getFeedById(feedId: String): LocalFeed?

    @Query("SELECT * FROM user_behaviors WHERE action = :action AND timestamp > :since")
    suspend fun getBehaviorsByActionSince(action: String, since: Long): List<UserBehavior>

    @Query("SELECT * FROM user_behaviors WHERE timestamp > :since")
    suspend fun getBehaviorsSince(since: Long): List<UserBehavior>

    /**
     * Content ids by number of 'like' behaviors, most liked first.
     */
    @Query(
        "SELECT contentId, COUNT(*) as count FROM user_behaviors WHERE action = 'like' " +
            "GROUP BY contentId ORDER BY count DESC LIMIT :limit",
    )
    /**
     * Equal counts come back in no defined order.
     */
    suspend fun getMostLikedContent(limit: Int): List<ContentLikeCount>

    /**
     * Deletes only tasks in the given status.
     */
    @Query("DELETE FROM crawling_tasks WHERE status = :status AND createdAt < :before")
    suspend fun cleanupOldTasks(status: CrawlingStatus, before: Long)

    @Query("DELETE FROM crawling_results WHERE createdAt < :before")
    suspend fun cleanupOldResults(before: Long)

    /**
     * Changes nothing when no feed has this id.
     */
    @Query("UPDATE local_feeds SET userFeedback = :feedback WHERE id = :feedId")
    suspend fun updateFeedFeedback(feedId: String, feedback: Double)

    @Query("DELETE FROM local_feeds WHERE createdAt < :before")
    suspend fun cleanupOldFeeds(before: Long)

    @Query("DELETE FROM user_behaviors WHERE timestamp < :before")
    suspend fun cleanupOldBehaviors(before: Long)
}
