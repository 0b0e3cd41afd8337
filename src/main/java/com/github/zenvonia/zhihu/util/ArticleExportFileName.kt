package com.github.zenvonia.zhihu.util

import com.github.zenvonia.zhihu.viewmodel.ArticleViewModel

/**
 * "title-author-id.extension", with characters that file systems refuse replaced by '_' and the
 * title cut to 60 characters.
 */
fun buildArticleExportFileName(source: ArticleViewModel.CachedAnswerContent, extension: String): String {
    val unsafe = Regex("""[\\/:*?"<>|\s]+""")
    val title = source.title.replace(unsafe, "_").take(60).ifEmpty { "export" }
    val author = source.authorName.replace(unsafe, "_")
    return listOf(title, author, source.id.toString()).filter { it.isNotEmpty() }.joinToString("-") + ".$extension"
}
