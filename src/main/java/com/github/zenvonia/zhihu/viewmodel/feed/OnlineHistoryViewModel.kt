/*
 * Shows the account's read history on the site through PaginationViewModel, which pages from
 * READ_HISTORY_URL. decodePage turns each raw card into a display item: the content type and token
 * in the card's extra map become the item's kind and id, the header becomes the title, and the
 * matrix texts become the summary.
 */
package com.github.zenvonia.zhihu.viewmodel.feed

import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.data.OnlineHistoryItem
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.filter.READ_HISTORY_URL
import com.github.zenvonia.zhihu.viewmodel.PaginationViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlin.reflect.typeOf

/**
 * The account's read history on the site, page by page, each card shown as the content it names;
 * cards without a content type and token are skipped.
 */
class OnlineHistoryViewModel : PaginationViewModel<FeedDisplayItem>(typeOf<FeedDisplayItem>()) {
    override fun getInitialUrl() = READ_HISTORY_URL

    override fun decodePage(environment: ZhihuApiEnvironment, rawData: JsonArray): List<FeedDisplayItem> =
        rawData.mapNotNull { element ->
            val item = try {
                // A card that fails to decode is logged and skipped, so one bad card does not lose
                // the page.
                ZhihuJson.decodeJson(OnlineHistoryItem.serializer(), element)
            } catch (e: Exception) {
                environment.logDecodeFailure("OnlineHistoryViewModel", element, e)
                return@mapNotNull null
            }
            // Both contentType and contentToken must be present and non-null; a card missing
            // either has nothing to open and is dropped.
            val type = item.data.extra["contentType"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
            val id = item.data.extra["contentToken"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
            // The summary joins every matrix entry's text with spaces; an empty matrix gives an
            // empty summary.
            FeedDisplayItem(
                title = item.data.header.title,
                summary = item.data.matrix.joinToString(" ") { it.data.text },
                contentType = type,
                contentId = id,
            )
        }
}
