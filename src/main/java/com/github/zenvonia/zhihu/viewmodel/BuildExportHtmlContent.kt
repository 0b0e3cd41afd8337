/*
 * Builds offline export HTML from the export source content, using the view model's HTTP client,
 * or the environment's when that is null.
 */
package com.github.zenvonia.zhihu.viewmodel

internal suspend fun ArticleViewModel.buildExportHtmlContent(
    exporter: ArticleExporter,
    includeAppAttribution: Boolean,
    environment: ZhihuApiEnvironment,
): String = exporter.buildOfflineArticleExportHtml(
    requireExportSourceContent(),
    includeAppAttribution,
    httpClient ?: environment.httpClient()
)
