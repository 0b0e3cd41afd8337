/*
 * Stores one user phrase as a keyword of type NLP_SEMANTIC. The DAO insert runs on Dispatchers.IO;
 * back on the caller's context, the code toasts, calls loadData with the shared state holders and
 * closes the add dialog. On failure it logs, toasts the message and leaves the dialog open, while
 * cancellation is rethrown.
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

internal suspend fun addNlpPhrase(
    context: android.content.Context,
    database: ContentFilterDatabase,
    phrase: String,
    scope: kotlinx.coroutines.CoroutineScope,
    blockedKeywords: MutableState<List<BlockedKeyword>>,
    blockedRecords: MutableState<List<BlockedContentRecord>>,
    showAddDialog: MutableState<Boolean>,
) {
    try {
        withContext(Dispatchers.IO) {
            database.blockedKeywordDao().insertKeyword(
                BlockedKeyword(
                    keyword = phrase.trim(),
                    keywordType = "NLP_SEMANTIC",
                ),
            )
        }

        Toast.makeText(context, "已添加短语", Toast.LENGTH_SHORT).show()
        loadData(scope, context, database, blockedKeywords, blockedRecords)
        // This is reached only when the insert and loadData returned without throwing, so a failed
        // add keeps the dialog open for another try.
        showAddDialog.value = false
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("NLPKeywordManagement", "Add NLP phrase failed", e)
        Toast.makeText(context, "添加失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
