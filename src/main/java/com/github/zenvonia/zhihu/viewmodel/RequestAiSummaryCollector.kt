/*
 * Appends each streamed summary chunk to the model's aiSummaryText, in arrival order.
 */
package com.github.zenvonia.zhihu.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class RequestAiSummaryCollector(private val model: ArticleViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        model.aiSummaryText += value
    }
}
