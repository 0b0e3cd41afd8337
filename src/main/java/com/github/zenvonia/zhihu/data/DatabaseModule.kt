/*
 * Registers the app's two Room databases with Koin and supplies the Android framework SQLite
 * driver for Room builders. Each database is a Koin single, so it is built on its first lookup,
 * shared afterwards, and closed through onClose when Koin stops. The filter database is configured
 * and built here, while the local-content builder is passed on unbuilt to
 * buildLocalContentDatabase.
 */
package com.github.zenvonia.zhihu.data

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.driver.AndroidSQLiteDriver
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabaseConstructor
import com.github.zenvonia.zhihu.viewmodel.local.LocalContentDatabase
import com.github.zenvonia.zhihu.viewmodel.local.LocalContentDatabaseConstructor
import com.github.zenvonia.zhihu.viewmodel.local.buildLocalContentDatabase
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.dsl.onClose

/**
 * Names inside the app's database directory; renaming one opens a new, empty database and leaves
 * the old file's data behind.
 */
private const val CONTENT_FILTER_DATABASE_NAME = "content_filter.db"
private const val LOCAL_CONTENT_DATABASE_NAME = "local_content.db"

/**
 * Opens connections through Android's own SQLite (android.database.sqlite).
 */
fun <T : RoomDatabase> RoomDatabase.Builder<T>.applyPlatformDriver(): RoomDatabase.Builder<T> =
    setDriver(AndroidSQLiteDriver())

/**
 * Both Room databases as singles, stored under the app's database directory and closed when Koin
 * stops.
 */
fun databaseModule(context: Context): Module =
    module {
        single<ContentFilterDatabase> {
            Room.databaseBuilder(context.applicationContext, CONTENT_FILTER_DATABASE_NAME) {
                // Room calls this factory to create the database instance from the generated
                // constructor.
                ContentFilterDatabaseConstructor.initialize()
            }.applyPlatformDriver().build()
        }.onClose { it?.close() }
        single<LocalContentDatabase> {
            // The builder is handed over unbuilt; buildLocalContentDatabase returns the finished
            // database.
            buildLocalContentDatabase(
                Room.databaseBuilder(context.applicationContext, LOCAL_CONTENT_DATABASE_NAME) {
                    LocalContentDatabaseConstructor.initialize()
                },
            )
        }.onClose { it?.close() }
    }
