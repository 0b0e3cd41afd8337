package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BlockedTopicDao {
    /**
     * Re-adding a topicId replaces its row; returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTopic(topic: BlockedTopic): Long

    @Query("SELECT * FROM blocked_topics ORDER BY addedTime DESC")
    suspend fun getAllTopics(): List<BlockedTopic>

    @Query("SELECT COUNT(*) FROM blocked_topics")
    suspend fun getTopicCount(): Int

    @Query("SELECT EXISTS(SELECT 1 FROM blocked_topics WHERE topicId = :topicId)")
    suspend fun isTopicBlocked(topicId: String): Boolean

    /**
     * The subset of topicIds that is blocked.
     */
    @Query("SELECT topicId FROM blocked_topics WHERE topicId IN (:topicIds)")
    suspend fun getBlockedTopicIds(topicIds: List<String>): List<String>

    /**
     * Throws IllegalStateException when the topic is not blocked.
     */
    @Query("SELECT topicName FROM blocked_topics WHERE topicId = :topicId")
    suspend fun getTopicNameById(topicId: String): String

    @Query("DELETE FROM blocked_topics WHERE topicId = :topicId")
    suspend fun deleteTopicById(topicId: String)

    @Query("DELETE FROM blocked_topics")
    suspend fun clearAllTopics()
}
