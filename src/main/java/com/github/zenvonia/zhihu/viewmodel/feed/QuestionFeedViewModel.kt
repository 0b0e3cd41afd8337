package com.github.zenvonia.zhihu.viewmodel.feed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.viewmodel.PaginationViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.deleteSigned
import com.github.zenvonia.zhihu.viewmodel.postSigned
import io.ktor.http.isSuccess
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.reflect.typeOf

/**
 * One answer in a question's list.
 */
@Serializable
data class QuestionAnswer(
    val id: String,
    val excerpt: String = "",
    val voteupCount: Int = 0,
    val commentCount: Int = 0,
    val author: DataHolder.Author? = null,
)

/**
 * A question page: the question (title, detail, counts, whether the viewer follows it) and its
 * answers, a page at a time, in the site's default order or newest first.
 */
class QuestionFeedViewModel(val questionId: Long) :
    PaginationViewModel<QuestionAnswer>(typeOf<QuestionAnswer>()) {
    var title by mutableStateOf("")
    var detail by mutableStateOf("")
        private set
    var answerCount by mutableStateOf(0)
        private set
    var followerCount by mutableStateOf(0)
        private set
    var isFollowing by mutableStateOf(false)
        private set

    /** "default" or "updated" (newest first); [refresh] after changing it. */
    var sortBy by mutableStateOf("default")

    private val questionUrl get() = "https://www.zhihu.com/api/v4/questions/$questionId"

    override fun getInitialUrl(): String = "$questionUrl/answers?sort_by=$sortBy"

    override fun getInclude(): String = "data[*].content,excerpt,voteup_count,comment_count,author"

    /**
     * Reads the question itself; false when the site did not answer.
     */
    suspend fun loadQuestion(environment: ZhihuApiEnvironment): Boolean {
        val json = environment.fetchJson(
            "$questionUrl?include=detail,answer_count,follower_count,relationship",
            "https://www.zhihu.com/question/$questionId",
        ) ?: return false
        json["title"]?.jsonPrimitive?.contentOrNull?.let { title = it }
        detail = json["detail"]?.jsonPrimitive?.contentOrNull.orEmpty()
        answerCount = json["answer_count"]?.jsonPrimitive?.intOrNull ?: 0
        followerCount = json["follower_count"]?.jsonPrimitive?.intOrNull ?: 0
        isFollowing = json["relationship"]?.jsonObject?.get("is_following")?.jsonPrimitive?.booleanOrNull ?: false
        return true
    }

    /**
     * Follows or unfollows the question on the site; throws when the site refuses.
     */
    suspend fun followQuestion(environment: ZhihuApiEnvironment, follow: Boolean) {
        val url = "$questionUrl/followers"
        val response = if (follow) environment.postSigned(url) else environment.deleteSigned(url)
        check(response.status.isSuccess()) { "HTTP ${response.status.value}" }
    }
}
