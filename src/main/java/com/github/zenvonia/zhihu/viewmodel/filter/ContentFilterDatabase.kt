/*
 * Declares the Room database at schema version 9 with ten entities and one abstract accessor per
 * DAO. Room supplies the generated implementation, and ContentFilterDatabaseConstructor creates
 * it. Callers reach each table only through these accessors.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.ConstructedBy
import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Filter rules, filter records and reading history, schema version 9. The implementation is
 * ContentFilterDatabase_Impl.
 */
@Database(
    entities = [
        ContentViewRecord::class,
        BlockedKeyword::class,
        BlockedUser::class,
        BlockedQuestionAuthor::class,
        BlockedContentRecord::class,
        BlockedTopic::class,
        BlockedFeedRecord::class,
        ContentOpenEvent::class,
        BrowsingHistoryEntry::class,
        NotInterestedContent::class,
    ],
    version = 9,
    exportSchema = false,
)
@ConstructedBy(ContentFilterDatabaseConstructor::class)
abstract class ContentFilterDatabase : RoomDatabase() {
    /**
     * Room implements each accessor and returns the matching generated DAO, such as
     * ContentFilterDao_Impl for this one.
     */
    abstract fun contentFilterDao(): ContentFilterDao

    abstract fun contentOpenEventDao(): ContentOpenEventDao

    abstract fun blockedKeywordDao(): BlockedKeywordDao

    abstract fun blockedUserDao(): BlockedUserDao

    abstract fun blockedQuestionAuthorDao(): BlockedQuestionAuthorDao

    abstract fun blockedContentRecordDao(): BlockedContentRecordDao

    abstract fun blockedTopicDao(): BlockedTopicDao

    abstract fun blockedFeedRecordDao(): BlockedFeedRecordDao

    /**
     * Returns the DAO that BrowsingHistoryDao_Impl implements for the browsing_history table.
     */
    abstract fun browsingHistoryDao(): BrowsingHistoryDao

    abstract fun notInterestedContentDao(): NotInterestedContentDao
}
