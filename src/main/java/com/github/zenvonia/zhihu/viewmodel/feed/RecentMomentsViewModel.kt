package com.github.zenvonia.zhihu.viewmodel.feed

import androidx.compose.runtime.mutableStateListOf
import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.navigation.FollowUserUpdates
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/** The followed people with updates, latest first, each with how many the viewer has not seen. */
const val RECENT_FOLLOWEES_URL = "https://www.zhihu.com/api/v3/moments/recent"

/**
 * The follow tab's updates ([MOMENTS_URL]) and the row of followed people above them.
 */
class RecentMomentsViewModel(
    isHidden: suspend (FeedDisplayItem) -> Boolean = { false },
) : FollowFeedViewModel(MOMENTS_URL, isHidden) {
    /** A followed person in the row; unreadCount is the badge. */
    @Serializable
    data class FollowingUserItem(
        val actor: FeedAuthor,
        val unreadCount: Int = 0,
    )

    val followingUsers = mutableStateListOf<FollowingUserItem>()

    suspend fun loadFollowingUsers(environment: ZhihuApiEnvironment) {
        val page = environment.fetchJson(RECENT_FOLLOWEES_URL, "https://www.zhihu.com/follow") ?: return
        val items = page["data"]?.let { ZhihuJson.decodeJson(ListSerializer(FollowingUserItem.serializer()), it) }
        followingUsers.clear()
        followingUsers.addAll(items.orEmpty())
    }

    /**
     * Opens the person's updates and clears their badge. Nothing is sent through [environment]
     * here: the site counts the updates seen when that screen reads them.
     */
    fun onFollowingUserClick(environment: ZhihuApiEnvironment, item: FollowingUserItem, navigator: Navigator) {
        val index = followingUsers.indexOf(item)
        if (index >= 0) followingUsers[index] = item.copy(unreadCount = 0)
        navigator.onNavigate(FollowUserUpdates(item.actor.id, item.actor.urlToken.orEmpty(), item.actor.name))
    }
}
