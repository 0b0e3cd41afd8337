package com.github.zenvonia.zhihu.navigation

import java.net.URI
import java.net.URLDecoder

/**
 * The in-app destination of a site URL: answers and column articles, questions, pins, people,
 * topics, columns, collections and videos. Site-relative paths count as site URLs, and the site's
 * redirect links (`link.zhihu.com/?target=`) are followed to their target. Anything else is null.
 */
fun resolveContent(url: String): NavDestination? {
    val uri = runCatching { URI(url.trim()) }.getOrNull() ?: return null
    val host = uri.host?.lowercase()
    if (host == "link.zhihu.com") {
        val target = uri.rawQuery?.split('&')
            ?.firstOrNull { it.startsWith("target=") }
            ?.removePrefix("target=")
            ?: return null
        return resolveContent(URLDecoder.decode(target, "UTF-8"))
    }
    if (host != null && host != "zhihu.com" && !host.endsWith(".zhihu.com")) return null
    val segments = uri.path.orEmpty().split('/').filter { it.isNotEmpty() }
    if (host == "zhuanlan.zhihu.com") {
        return when {
            segments.size >= 2 && segments[0] == "p" -> segments[1].toLongOrNull()?.let {
                Article(type = ArticleType.Article, id = it)
            }
            segments.size == 1 -> Column(segments[0])
            else -> null
        }
    }
    val id = segments.getOrNull(1) ?: return null
    return when (segments[0]) {
        "question" -> {
            if (segments.getOrNull(2) == "answer") {
                segments.getOrNull(3)?.toLongOrNull()?.let { Article(type = ArticleType.Answer, id = it) }
            } else {
                id.toLongOrNull()?.let { Question(it) }
            }
        }
        "answer" -> id.toLongOrNull()?.let { Article(type = ArticleType.Answer, id = it) }
        "p" -> id.toLongOrNull()?.let { Article(type = ArticleType.Article, id = it) }
        "pin" -> id.toLongOrNull()?.let { Pin(it) }
        "people", "org" -> Person(id = id, urlToken = id)
        "topic" -> Topic(id)
        "column" -> Column(id)
        "collection" -> CollectionContent(id)
        "zvideo" -> id.toLongOrNull()?.let { Video(it) }
        else -> null
    }
}
