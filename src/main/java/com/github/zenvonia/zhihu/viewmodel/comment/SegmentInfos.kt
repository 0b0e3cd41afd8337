/*
 * Fetches the paragraph data for an article's commented segments. It returns an empty list when
 * the article has no comment resource path or when the reply has no data array.
 */
package com.github.zenvonia.zhihu.viewmodel.comment

import com.github.zenvonia.zhihu.data.SegmentInfoParagraph
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray

/** The paragraphs of [article] that carry commented segments; empty when they could not be read. */
suspend fun ZhihuApiEnvironment.fetchSegmentInfos(article: Article): List<SegmentInfoParagraph> {
    val url = article.commentResourcePath()?.let { "https://www.zhihu.com/api/v4/$it/segment_infos" } ?: return emptyList()
    val data = fetchJson(url, "https://www.zhihu.com/")?.get("data") as? JsonArray ?: return emptyList()
    // Decoding errors here are not caught, so they reach the caller instead of becoming an empty
    // list.
    return ZhihuJson.decodeJson(ListSerializer(SegmentInfoParagraph.serializer()), data)
}
