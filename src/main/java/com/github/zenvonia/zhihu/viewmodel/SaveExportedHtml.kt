/*
 * Saves exported HTML to Downloads under a name built from the export source with an html
 * extension.
 */
package com.github.zenvonia.zhihu.viewmodel

import com.github.zenvonia.zhihu.util.buildArticleExportFileName

internal fun ArticleViewModel.saveExportedHtml(
    exporter: ArticleExporter,
    htmlContent: String,
): String = exporter.saveHtmlToDownloads(
    buildArticleExportFileName(requireExportSourceContent(), "html"),
    htmlContent
)
