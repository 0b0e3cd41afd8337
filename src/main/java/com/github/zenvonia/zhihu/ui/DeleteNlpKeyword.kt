/*
 * Removes the given BlockedKeyword through the DAO on Dispatchers.IO. If that succeeds, it toasts
 * and passes the same state holders to loadData, and errors other than cancellation are logged and
 * toasted.
 */
package com.github.zenvonia.zhihu.ui

import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.github.zenvonia.zhihu.viewmodel.filter.BlockedContentRecord
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedKeyword
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteNlpKeyword(
    context: android.content.Context,
    database: ContentFilterDatabase,
    keyword: BlockedKeyword,
    scope: kotlinx.coroutines.CoroutineScope,
    blockedKeywords: MutableState<List<BlockedKeyword>>,
    blockedRecords: MutableState<List<BlockedContentRecord>>,
) {
    try {
        withContext(Dispatchers.IO) {
            // The entity passed in goes to the DAO as is, and the toast and loadData run only if
            // this call returns without throwing.
            database.blockedKeywordDao().deleteKeyword(keyword)
        }

        Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show()
        loadData(scope, context, database, blockedKeywords, blockedRecords)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("NLPKeywordManagement", "Delete NLP keyword failed", e)
        Toast.makeText(context, "删除失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
