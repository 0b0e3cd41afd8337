/*
 * Suspending block that removes one blocked record by its id through the record DAO;
 * DeleteBlockedRecordAction passes it to withContext so it runs on the IO dispatcher.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.viewmodel.filter.BlockedContentRecord
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import kotlinx.coroutines.CoroutineScope

internal class DeleteRecordFromDbAction(
    private val database: ContentFilterDatabase,
    private val record: BlockedContentRecord,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        database.blockedContentRecordDao().deleteRecord(record.id)
    }
}
