/*
 * Suspending action that clears all blocked-content records through the record DAO of the given
 * database.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import kotlinx.coroutines.CoroutineScope

internal class ClearAllRecordsAction(
    private val database: ContentFilterDatabase,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        database.blockedContentRecordDao().clearAllRecords()
    }
}
