/*
 * Fetches the answer's relationship data and keeps its endorsement text in votersSocialText,
 * clearing it on any other failure.
 */
package com.github.zenvonia.zhihu.viewmodel

import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.util.Log
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.decodeFromJsonElement

internal suspend fun ArticleViewModel.loadAnswerRelationshipEndorsement(environment: ZhihuApiEnvironment) {
    try {
        val relationship = environment
            .fetchJson("https://www.zhihu.com/api/v4/answers/${article.id}/relationship?desktop=true", "")
            ?: return
        // Keys are converted from snake_case to camelCase before decoding.
        val endorsement = ZhihuJson.json.decodeFromJsonElement<AnswerRelationshipEndorsement>(
            ZhihuJson.snakeCaseToCamelCase(relationship)
        )
        votersSocialText = endorsement.text
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation does not reach the general handler below.
        throw e
    } catch (e: Exception) {
        Log.e("ArticleViewModel","Failed to load answer relationship endorsement", e)
        votersSocialText = ""
    }
}
