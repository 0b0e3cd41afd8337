package com.github.zenvonia.zhihu.viewmodel.feed

import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.data.HistoryStorage
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.navigation.Pin
import com.github.zenvonia.zhihu.navigation.Question
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment

/**
 * The locally recorded history, newest first, all in one page. Only what a card can open is
 * listed: answers, articles, questions, pins and people. settings is taken as the screen passes it.
 */
class HistoryViewModel(
    settings: SettingsStore,
    private val storage: HistoryStorage,
) : BaseFeedViewModel() {
    override suspend fun fetchPage(environment: ZhihuApiEnvironment, reset: Boolean): List<FeedDisplayItem> {
        isEnd = true
        return storage.entries().mapNotNull { destination ->
            when (destination) {
                is Article -> FeedDisplayItem(
                    title = destination.title,
                    contentType = if (destination.type == ArticleType.Answer) "answer" else "article",
                    contentId = destination.id.toString(),
                )
                is Question -> FeedDisplayItem(destination.title, contentType = "question", contentId = destination.questionId.toString())
                is Pin -> FeedDisplayItem("想法", contentType = "pin", contentId = destination.id.toString())
                is Person -> FeedDisplayItem(destination.name, contentType = "people", contentId = destination.userTokenOrId)
                else -> null
            }
        }
    }

    /** Empties the stored history and the list. */
    suspend fun clearHistory() {
        storage.clear()
        displayItems.clear()
    }
}
