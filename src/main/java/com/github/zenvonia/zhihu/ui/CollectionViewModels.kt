/*
 * Two PaginationViewModel subclasses turn the site's collection endpoints into lists. One holds
 * the signed-in person's collections and adds signed create and delete calls; the other holds the
 * items of a single collection. Paging itself (loadMore, allData, isEnd, errorMessage) comes from
 * the base class. These classes supply the URL, the include fields, the page decoding and the
 * operations built on top.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.viewmodel.ArticleExporter
import com.github.zenvonia.zhihu.viewmodel.ArticleViewModel
import com.github.zenvonia.zhihu.viewmodel.PaginationViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.deleteSigned
import com.github.zenvonia.zhihu.viewmodel.postSigned
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlin.reflect.typeOf

/**
 * The signed-in person's own collections (/api/v4/members/{token}/favlists); [load] looks the
 * token up from /api/v4/me first.
 */
class MyCollectionsViewModel : PaginationViewModel<DataHolder.Collection>(typeOf<DataHolder.Collection>()) {
    /**
     * Empty until load finds it. getInitialUrl reads it, so loadMore must not run before load has
     * set the token.
     */
    private var userToken = ""

    override fun getInitialUrl() = "https://www.zhihu.com/api/v4/members/$userToken/favlists"

    override fun getInclude(): String = "data[*].updated_time,answer_count,follower_count,creator"

    suspend fun load(environment: ZhihuApiEnvironment) {
        // The token is read only once. If the /me request fails or url_token is missing, the
        // method returns without loading, which leaves the list empty and sets no error here.
        if (userToken.isEmpty()) {
            val me = environment.fetchJson("https://www.zhihu.com/api/v4/me", "") ?: return
            userToken = me["url_token"]?.jsonPrimitive?.contentOrNull ?: return
        }
        loadMore(environment)
    }

    /** Creates a private or public collection; true when the site took it. */
    suspend fun create(environment: ZhihuApiEnvironment, title: String, isPublic: Boolean = false): Boolean =
        environment.postSigned("https://www.zhihu.com/api/v4/collections") {
            // The body is a JSON string with an empty description. Success means any 2xx status,
            // and the loaded list is not touched, so a new collection appears only after a reload.
            contentType(ContentType.Application.Json)
            setBody(
                buildJsonObject {
                    put("title", title)
                    put("description", "")
                    put("is_public", isPublic)
                }.toString(),
            )
        }.status.isSuccess()

    /** Deletes the collection and drops it from the list when the site took it. */
    suspend fun delete(environment: ZhihuApiEnvironment, id: String): Boolean {
        val ok = environment.deleteSigned("https://www.zhihu.com/api/v4/collections/$id").status.isSuccess()
        // Removes the collection by id from the loaded pages, so screens reading allData drop it
        // at once.
        if (ok) allData.removeAll { it.id == id }
        return ok
    }
}

/**
 * A collection's items (/api/v4/collections/{id}/items), each kept as the [Article] it opens; items
 * that are neither answers nor articles are skipped.
 */
class CollectionContentViewModel(
    val collectionId: String,
) : PaginationViewModel<Article>(typeOf<Article>()) {
    override fun getInitialUrl() = "https://www.zhihu.com/api/v4/collections/$collectionId/items"

    /**
     * Each raw item wraps its answer or article under content. An entry is dropped when content is
     * not an object or has no numeric id, and a missing title becomes empty. An answer takes its
     * question's title.
     */
    override fun decodePage(environment: ZhihuApiEnvironment, rawData: JsonArray): List<Article> =
        rawData.mapNotNull { item ->
            val content = (item as? JsonObject)?.get("content") as? JsonObject ?: return@mapNotNull null
            val id = content["id"]?.jsonPrimitive?.longOrNull ?: return@mapNotNull null
            when (content["type"]?.jsonPrimitive?.contentOrNull) {
                "answer" -> {
                    val question = content["question"] as? JsonObject
                    Article(question?.get("title")?.jsonPrimitive?.contentOrNull ?: "", ArticleType.Answer, id)
                }
                "article" -> Article(content["title"]?.jsonPrimitive?.contentOrNull ?: "", ArticleType.Article, id)
                else -> null
            }
        }

    /**
     * Reads every page, loads each item as the reader does and saves them all as one HTML page in
     * Downloads; returns the file's path.
     */
    suspend fun exportToHtml(environment: ZhihuApiEnvironment, exporter: ArticleExporter, messages: UserMessageSink): String {
        // Pages until isEnd. Any page error aborts the export by throwing IllegalStateException
        // with that message.
        while (!isEnd) {
            loadMore(environment)
            errorMessage?.let { error(it) }
        }
        // Items are loaded one after another, each with a fresh ArticleViewModel. A single failed
        // item fails the whole export.
        val sources = allData.map { article ->
            val model = ArticleViewModel(article, null, messages) {}
            model.load(environment)
            model.errorMessage?.let { error(it) }
            model.requireExportSourceContent()
        }
        val html = exporter.buildOfflineCollectionExportHtml("收藏夹 $collectionId", sources, environment.httpClient())
        // The returned path is what the screen shows after "已保存到".
        return exporter.saveHtmlToDownloads("collection-$collectionId.html", html)
    }
}
