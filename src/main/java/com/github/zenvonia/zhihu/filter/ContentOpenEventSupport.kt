package com.github.zenvonia.zhihu.filter

import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase

/**
 * Looks up which contents were opened in the app before.
 */
object ContentOpenEventSupport {
    /**
     * The "type:id" keys of [contents] (type to id pairs) with at least one open event not from
     * [excludedFrom].
     */
    suspend fun getAlreadyOpenedContentIds(
        database: ContentFilterDatabase,
        contents: List<Pair<String, String>>,
        excludedFrom: String = "",
    ): Set<String> {
        val dao = database.contentOpenEventDao()
        return contents.groupBy({ it.first }, { it.second }).flatMap { (type, ids) ->
            dao.getOpenedContentIds(type, ids.distinct(), excludedFrom).map { "$type:$it" }
        }.toSet()
    }
}
