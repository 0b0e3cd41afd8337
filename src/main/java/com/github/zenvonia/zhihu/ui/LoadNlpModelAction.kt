/*
 * Makes sure the sentence-embedding model is loaded for the given context and reports the result
 * with a toast; failures other than cancellation are logged and shown with their message.
 */
package com.github.zenvonia.zhihu.ui

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.github.zenvonia.zhihu.nlp.SentenceEmbeddingManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class LoadNlpModelAction(
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            SentenceEmbeddingManager.ensureModel(context)
            Toast.makeText(context, "模型已加载", Toast.LENGTH_SHORT).show()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("NLPKeywordManagement", "Load NLP model failed", e)
            Toast.makeText(context, "模型加载失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
