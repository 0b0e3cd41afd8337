/*
 * Starts a storage permission request, counts it, tells the user, and reports the HTML export as
 * not done.
 */
package com.github.zenvonia.zhihu.viewmodel

internal fun ArticleViewModel.exportToHtmlPermission(
    exporter: ArticleExporter,
    onComplete: (Boolean) -> Unit,
) {exporter.requestStoragePermission()
    permissionRequestCount++
    userMessages.showShortMessage("需要存储权限才能导出 HTML，正在请求权限")
    onComplete(false)}
