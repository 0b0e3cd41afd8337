package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.github.zenvonia.zhihu.data.HistoryStorage
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.deleteSigned
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedQuestionAuthor
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedQuestionAuthorDao
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedUser
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedUserDao
import com.github.zenvonia.zhihu.viewmodel.postSigned
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A member's profile page: the profile from the members API, following and site blocking, and the
 * two local blocks (in recommendations, as a question author).
 */
class PersonViewModel(val person: Person) : ViewModel() {
    /** The member's hash id once loaded; [Person.id] before. */
    var id by mutableStateOf(person.id)
        private set
    var urlToken by mutableStateOf(person.urlToken)
        private set
    var name by mutableStateOf(person.name)
        private set
    var headline by mutableStateOf("")
        private set
    var avatarUrl by mutableStateOf<String?>(null)
        private set
    var answerCount by mutableStateOf(0)
        private set
    var articlesCount by mutableStateOf(0)
        private set
    var questionCount by mutableStateOf(0)
        private set
    var followerCount by mutableStateOf(0)
        private set
    var followingCount by mutableStateOf(0)
        private set
    var isFollowing by mutableStateOf(false)
        private set
    var isBlocking by mutableStateOf(false)
        private set
    var isBlockedInRecommendations by mutableStateOf(false)
        private set
    var isBlockedAsQuestionAuthor by mutableStateOf(false)
        private set
    var isLoaded by mutableStateOf(false)
        private set

    private val memberUrl get() = "https://www.zhihu.com/api/v4/members/${urlToken.ifEmpty { id }}"

    /**
     * Reads the profile, records the visit in history and reads both local block flags; throws when
     * the profile can't be read.
     */
    suspend fun load(
        environment: ZhihuApiEnvironment,
        storage: HistoryStorage,
        blockedUserDao: BlockedUserDao,
        blockedQuestionAuthorDao: BlockedQuestionAuthorDao,
    ) {
        val json = environment.fetchJson("$memberUrl?include=$PROFILE_INCLUDE", "https://www.zhihu.com/")
            ?: throw IllegalStateException("无法加载用户信息")
        val profile = ZhihuJson.decodeJson(Profile.serializer(), json)
        id = profile.id
        urlToken = profile.urlToken ?: urlToken
        name = profile.name
        headline = profile.headline
        avatarUrl = profile.avatarUrl
        answerCount = profile.answerCount
        articlesCount = profile.articlesCount
        questionCount = profile.questionCount
        followerCount = profile.followerCount
        followingCount = profile.followingCount
        isFollowing = profile.isFollowing
        isBlocking = profile.isBlocking
        isBlockedInRecommendations = blockedUserDao.isUserBlocked(id)
        isBlockedAsQuestionAuthor = blockedQuestionAuthorDao.isUserBlocked(id)
        isLoaded = true
        storage.add(Person(id, urlToken, name))
    }

    /**
     * Follows or unfollows on the site; the follower count comes from the reply when it has one.
     */
    suspend fun toggleFollow(environment: ZhihuApiEnvironment) {
        val url = "$memberUrl/followers"
        val response = if (isFollowing) environment.deleteSigned(url) else environment.postSigned(url)
        checkSuccess(response)
        val count = runCatching {
            Json.parseToJsonElement(response.bodyAsText()).jsonObject["follower_count"]?.jsonPrimitive?.intOrNull
        }.getOrNull()
        followerCount = count ?: (followerCount + if (isFollowing) -1 else 1)
        isFollowing = !isFollowing
    }

    /** Blocks or unblocks the member on the site. */
    suspend fun toggleBlock(environment: ZhihuApiEnvironment) {
        val url = "$memberUrl/actions/block"
        checkSuccess(if (isBlocking) environment.deleteSigned(url) else environment.postSigned(url))
        isBlocking = !isBlocking
    }

    /** Hides or shows the member's content in recommendations. */
    suspend fun toggleRecommendationBlock(dao: BlockedUserDao) {
        if (isBlockedInRecommendations) {
            dao.deleteUserById(id)
        } else {
            dao.insertUser(BlockedUser(id, name, urlToken.ifEmpty { null }, avatarUrl))
        }
        isBlockedInRecommendations = !isBlockedInRecommendations
    }

    /** Hides or shows questions the member asked. */
    suspend fun toggleQuestionAuthorBlock(dao: BlockedQuestionAuthorDao) {
        if (isBlockedAsQuestionAuthor) {
            dao.deleteUserById(id)
        } else {
            dao.insertUser(BlockedQuestionAuthor(id, name, urlToken.ifEmpty { null }, avatarUrl))
        }
        isBlockedAsQuestionAuthor = !isBlockedAsQuestionAuthor
    }

    private suspend fun checkSuccess(response: HttpResponse) {
        if (!response.status.isSuccess()) {
            val message = runCatching {
                Json.parseToJsonElement(response.bodyAsText()).jsonObject["error"]?.jsonObject
                    ?.get("message")?.jsonPrimitive?.content
            }.getOrNull()
            throw IllegalStateException(message ?: "HTTP ${response.status.value}")
        }
    }

    @Serializable
    private data class Profile(
        val id: String,
        val urlToken: String? = null,
        val name: String = "",
        val headline: String = "",
        val avatarUrl: String? = null,
        val answerCount: Int = 0,
        val articlesCount: Int = 0,
        val questionCount: Int = 0,
        val followerCount: Int = 0,
        val followingCount: Int = 0,
        val isFollowing: Boolean = false,
        val isBlocking: Boolean = false,
    )

    private companion object {
        const val PROFILE_INCLUDE =
            "headline,answer_count,articles_count,question_count,follower_count,following_count,is_following,is_blocking"
    }
}
