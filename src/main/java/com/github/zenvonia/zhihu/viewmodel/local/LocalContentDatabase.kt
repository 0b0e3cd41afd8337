package com.github.zenvonia.zhihu.viewmodel.local

import androidx.room.RoomDatabase
import com.github.zenvonia.zhihu.data.applyPlatformDriver
import kotlinx.coroutines.Dispatchers

/**
 * Suspend queries on the built database run on Dispatchers.Default. build() must come last, after
 * all settings are applied.
 */
fun buildLocalContentDatabase(builder: RoomDatabase.Builder<LocalContentDatabase>): LocalContentDatabase =
    builder
        .applyPlatformDriver()
        .setQueryCoroutineContext(Dispatchers.Default)
        .build()
