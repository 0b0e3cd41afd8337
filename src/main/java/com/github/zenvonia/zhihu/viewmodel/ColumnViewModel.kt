package com.github.zenvonia.zhihu.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.data.ZhihuJson
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.reflect.typeOf

/**
 * One article in a column's list.
 */
@Serializable
data class ColumnArticle(
    val id: String,
    val title: String = "",
    val excerpt: String = "",
    val voteupCount: Int = 0,
    val commentCount: Int = 0,
    val author: DataHolder.Author? = null,
)

/**
 * A column page: the column (title, intro, counts, whether the viewer follows it), its pinned
 * articles and all its articles, a page at a time.
 */
class ColumnViewModel(val columnId: String) : PaginationViewModel<ColumnArticle>(typeOf<ColumnArticle>()) {
    var title by mutableStateOf("")
    var intro by mutableStateOf("")
        private set
    var authorName by mutableStateOf("")
        private set
    var articlesCount by mutableStateOf(0)
        private set
    var followerCount by mutableStateOf(0)
        private set
    var isFollowing by mutableStateOf(false)
        private set
    val pinnedArticles = mutableStateListOf<ColumnArticle>()

    private val columnUrl get() = "https://www.zhihu.com/api/v4/columns/$columnId"

    override fun getInitialUrl(): String = "$columnUrl/items"

    override fun getInclude(): String = "data[*].excerpt,voteup_count,comment_count,author"

    /**
     * Reads the column itself; throws when the site did not answer.
     */
    suspend fun loadDetail(environment: ZhihuApiEnvironment) {
        val json = environment.fetchJson(
            "$columnUrl?include=intro,followers,articles_count,is_following",
            "https://zhuanlan.zhihu.com/$columnId",
        ) ?: throw IllegalStateException("无法加载专栏")
        title = json["title"]?.jsonPrimitive?.contentOrNull.orEmpty()
        intro = json["intro"]?.jsonPrimitive?.contentOrNull.orEmpty()
        authorName = json["author"]?.jsonObject?.get("name")?.jsonPrimitive?.contentOrNull.orEmpty()
        articlesCount = json["articles_count"]?.jsonPrimitive?.intOrNull ?: 0
        followerCount = json["followers"]?.jsonPrimitive?.intOrNull ?: 0
        isFollowing = json["is_following"]?.jsonPrimitive?.booleanOrNull ?: false
    }

    /**
     * Reads the articles the column's author pinned to its top; throws when the site did not answer.
     */
    suspend fun loadPinnedArticles(environment: ZhihuApiEnvironment) {
        val json = environment.fetchJson("$columnUrl/pinned-items", "https://zhuanlan.zhihu.com/$columnId")
            ?: throw IllegalStateException("无法加载置顶文章")
        val items = decodePage(environment, json["data"]?.jsonArray ?: JsonArray(emptyList()))
        pinnedArticles.clear()
        pinnedArticles.addAll(items)
    }

    /**
     * Follows or unfollows the column; the follower count comes from the reply when it has one.
     */
    suspend fun toggleFollow(environment: ZhihuApiEnvironment) {
        val url = "$columnUrl/followers"
        val response = if (isFollowing) environment.deleteSigned(url) else environment.postSigned(url)
        check(response.status.isSuccess()) { "HTTP ${response.status.value}" }
        val count = runCatching {
            ZhihuJson.json.parseToJsonElement(response.bodyAsText()).jsonObject["followers"]?.jsonPrimitive?.intOrNull
        }.getOrNull()
        followerCount = count ?: (followerCount + if (isFollowing) -1 else 1)
        isFollowing = !isFollowing
    }
}
