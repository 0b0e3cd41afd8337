package com.github.zenvonia.zhihu.viewmodel.local

import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.navigation.Pin
import com.github.zenvonia.zhihu.navigation.Question

data class LocalContentIdentity(
    val type: String,
    val id: String,
) {
    /**
     * This combines type and id with a colon, e.g. type "answer" and id "123" give "answer:123".
     */
    val value: String
        get() = "$type:$id"

    /**
     * A person ("people", id its token or id) opens that person's page; otherwise returns null when
     * id is not a whole number (e.g. "abc") or type is none of the four handled values.
     */
    fun toNavDestination(title: String): NavDestination? {
        if (type == "people") return Person(id = id, urlToken = id)
        val numericId = id.toLongOrNull() ?: return null
        return when (type) {
            "question" -> Question(numericId, title)
            "answer" -> Article(title, ArticleType.Answer, numericId)
            "article" -> Article(title, ArticleType.Article, numericId)
            "pin" -> Pin(numericId)
            else -> null
        }
    }
}
