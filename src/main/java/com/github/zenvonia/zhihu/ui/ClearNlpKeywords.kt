/*
 * Empties the keyword table through clearAllKeywords on Dispatchers.IO, then toasts and calls
 * loadData with the shared keyword and record state. Any other exception is logged under the
 * NLPKeywordManagement tag and toasted with its message.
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

internal suspend fun clearNlpKeywords(
    context: android.content.Context,
    database: ContentFilterDatabase,
    scope: kotlinx.coroutines.CoroutineScope,
    blockedKeywords: MutableState<List<BlockedKeyword>>,
    blockedRecords: MutableState<List<BlockedContentRecord>>,
) {
    try {
        withContext(Dispatchers.IO) {
            database.blockedKeywordDao().clearAllKeywords()
        }

        Toast.makeText(context, "已清空所有NLP短语", Toast.LENGTH_SHORT).show()
        loadData(scope, context, database, blockedKeywords, blockedRecords)
    } catch (e: CancellationException) {
        // Cancellation must propagate: without this rethrow, the Exception catch below would treat
        // a cancelled coroutine as a failed clear.
        throw e
    } catch (e: Exception) {
        Log.e("NLPKeywordManagement", "Clear NLP keywords failed", e)
        Toast.makeText(context, "清空失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
