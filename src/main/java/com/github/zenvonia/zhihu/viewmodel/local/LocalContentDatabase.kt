/*
 * Declares the Room database over four entity tables at schema version 5, and provides a builder
 * helper that applies the platform driver and runs queries on Dispatchers.Default.
 */
package com.github.zenvonia.zhihu.viewmodel.local

import androidx.room.ConstructedBy
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.github.zenvonia.zhihu.data.applyPlatformDriver
import kotlinx.coroutines.Dispatchers

/**
 * Local recommendation store, schema version 5. The implementation is LocalContentDatabase_Impl.
 */
@Database(
    entities = [CrawlingTask::class, CrawlingResult::class, LocalFeed::class, UserBehavior::class],
    version = 5,
    exportSchema = false,
)
@TypeConverters(LocalDatabaseConverters::class)
@ConstructedBy(LocalContentDatabaseConstructor::class)
abstract class LocalContentDatabase : RoomDatabase() {
    abstract fun contentDao(): LocalContentDao
}

/**
 * The caller prepares the builder and keeps the choice of file path or in-memory storage; this
 * helper only adds the driver and query dispatcher, then builds.
 */
fun buildLocalContentDatabase(builder: RoomDatabase.Builder<LocalContentDatabase>): LocalContentDatabase =
    builder
        .applyPlatformDriver()
        .setQueryCoroutineContext(Dispatchers.Default)
        .build()
