/*
 * Deletes one blocked record on the IO dispatcher, then confirms with a toast and calls loadData
 * with the shared scope and both list state holders; if the delete throws, the error is logged and
 * shown to the user instead.
 */
package com.github.zenvonia.zhihu.ui

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedContentRecord
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedKeyword
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeleteBlockedRecordAction(
    private val context: Context,
    private val database: ContentFilterDatabase,
    private val record: BlockedContentRecord,
    private val coroutineScope: CoroutineScope,
    private val blockedKeywordsState: MutableState<List<BlockedKeyword>>,
    private val blockedRecordsState: MutableState<List<BlockedContentRecord>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The database delete runs on Dispatchers.IO; the toast and loadData below run only
            // after it returns without throwing, back in the caller's context.
            withContext(Dispatchers.IO, DeleteRecordFromDbAction(database, record))
            Toast.makeText(context, "已删除记录", Toast.LENGTH_SHORT).show()
            loadData(coroutineScope, context, database, blockedKeywordsState, blockedRecordsState)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("NLPKeywordManagement", "Delete blocked NLP record failed", e)
            Toast.makeText(context, "删除失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
