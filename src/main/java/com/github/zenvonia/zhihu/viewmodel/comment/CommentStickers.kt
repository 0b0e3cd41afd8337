package com.github.zenvonia.zhihu.viewmodel.comment

import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.util.EmojiApiResponse
import com.github.zenvonia.zhihu.util.StickerItem
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment

/** The emoji stickers comments may use; empty when they could not be read. */
internal suspend fun ZhihuApiEnvironment.fetchCommentStickers(): List<StickerItem> =
    fetchJson("https://www.zhihu.com/api/v4/sticker-groups/emoji", "https://www.zhihu.com/")
        ?.let { ZhihuJson.decodeJson(EmojiApiResponse.serializer(), it).data?.stickers }
        ?: emptyList()
