package com.github.zenvonia.zhihu.viewmodel.comment

import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.navigation.CommentHolder
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.navigation.SegmentCommentHolder
import com.github.zenvonia.zhihu.reading.ReadingCommentOrder
import com.github.zenvonia.zhihu.viewmodel.CommentItem
import com.github.zenvonia.zhihu.viewmodel.PaginationViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.deleteSigned
import com.github.zenvonia.zhihu.viewmodel.postSigned
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.reflect.typeOf

private const val COMMENT_API = "https://www.zhihu.com/api/v4/comment_v5"

/**
 * The path of the answer or article [content] belongs to under the comment API ("answers/{id}" or
 * "articles/{id}"); a [CommentHolder] belongs to its article.
 */
fun NavDestination.commentResourcePath(): String? = when (this) {
    is Article -> (if (type == ArticleType.Answer) "answers/" else "articles/") + id
    is SegmentCommentHolder -> "${contentType}s/$contentId"
    is CommentHolder -> article.commentResourcePath()
    else -> null
}

/**
 * A page-by-page list of comments under one answer or article ([content]), with posting and
 * deleting. A paragraph's ([SegmentCommentHolder]) comments are posted to its segment.
 */
abstract class BaseCommentViewModel(
    val content: NavDestination,
) : PaginationViewModel<DataHolder.Comment>(typeOf<DataHolder.Comment>()) {
    protected val resourcePath: String = content.commentResourcePath() ?: error("no comments for $content")

    /**
     * The row of [comment] in a list under [parentContent]: a comment listed under its answer or
     * article opens its replies in a [CommentHolder]; a reply opens nothing.
     */
    fun createCommentItem(comment: DataHolder.Comment, parentContent: NavDestination): CommentItem =
        CommentItem(comment, if (parentContent is CommentHolder) null else CommentHolder(comment.id, parentContent))

    /**
     * Posts [text] as a comment, or as a reply to the comment [replyToId]; blank text is not sent.
     * True when the site took it.
     */
    suspend fun submitComment(environment: ZhihuApiEnvironment, text: String, replyToId: String? = null): Boolean {
        if (text.isBlank()) return false
        val segmentId = (content as? SegmentCommentHolder)?.segmentId
        return environment.postSigned("$COMMENT_API/$resourcePath/comment") {
            contentType(ContentType.Application.Json)
            setBody(
                buildJsonObject {
                    put("content", text.trim())
                    replyToId?.let { put("reply_comment_id", it) }
                    if (replyToId == null && segmentId != null) put("segment_id", segmentId)
                }.toString(),
            )
        }.status.isSuccess()
    }

    /** Deletes one's own comment and drops it from the list; false when the site refused. */
    suspend fun deleteComment(environment: ZhihuApiEnvironment, item: CommentItem): Boolean {
        val ok = environment.deleteSigned("$COMMENT_API/comment/${item.item.id}").status.isSuccess()
        if (ok) allData.removeAll { it.id == item.item.id }
        return ok
    }
}

/** The root comments of [content] in [order]; for a paragraph, only those on its segment. */
class RootCommentViewModel(
    content: NavDestination,
    val order: ReadingCommentOrder,
) : BaseCommentViewModel(content) {
    override fun getInitialUrl(): String {
        val segment = (content as? SegmentCommentHolder)?.let { "&segment_id=${it.segmentId}" } ?: ""
        return "$COMMENT_API/$resourcePath/root_comment?order_by=${order.apiValue}$segment"
    }
}

/** The replies to the comment [CommentHolder.commentId], oldest first. */
class ChildCommentViewModel(
    val holder: CommentHolder,
) : BaseCommentViewModel(holder) {
    override fun getInitialUrl() = "$COMMENT_API/comment/${holder.commentId}/child_comment?order_by=ts"

    /** The comment itself, as opened by its id. */
    suspend fun loadRootComment(environment: ZhihuApiEnvironment): DataHolder.Comment? =
        environment.fetchJson("$COMMENT_API/comment/${holder.commentId}", "https://www.zhihu.com/")
            ?.let { ZhihuJson.decodeJson(DataHolder.Comment.serializer(), it) }
}
