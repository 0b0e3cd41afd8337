/*
 * Unloads the sentence-embedding model, then shows a short confirming toast; any exception from
 * unload reaches the caller, since nothing here catches it.
 */
package com.github.zenvonia.zhihu.ui

import android.content.Context
import android.widget.Toast
import com.github.zenvonia.zhihu.nlp.SentenceEmbeddingManager
import kotlinx.coroutines.CoroutineScope

internal class UnloadNlpModelAction(
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SentenceEmbeddingManager.unload()
        Toast.makeText(context, "已卸载模型", Toast.LENGTH_SHORT).show()
    }
}
