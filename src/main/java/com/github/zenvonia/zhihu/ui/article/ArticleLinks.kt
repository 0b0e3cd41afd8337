/*
 * Builds the share text and the web URL for an Article, choosing the URL form from its type.
 */
package com.github.zenvonia.zhihu.ui.article

import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType

fun articleActionText(
    article: Article,
    questionId: Long,
    title: String,
    authorName: String,
): String {
    return when (article.type) {
        // Only answers use questionId. The Article branch ignores it, along with any value the
        // caller passes.
        ArticleType.Answer -> "https://www.zhihu.com/question/$questionId/answer/${article.id}\n【$title - $authorName 的回答】"
        ArticleType.Article -> "https://zhuanlan.zhihu.com/p/${article.id}\n【$title - $authorName 的文章】"
    }
}

fun articleWebUrl(article: Article): String {
    return when (article.type) {
        // This answer URL omits the question id, so no questionId is needed here.
        ArticleType.Answer -> "https://www.zhihu.com/answer/${article.id}"
        ArticleType.Article -> "https://zhuanlan.zhihu.com/p/${article.id}"
    }
}
