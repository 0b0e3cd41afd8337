/*
 * Holds one pin and its like state as Compose state, and derives the text, pictures and link card
 * from the pin's content blocks on every read. load must run first: it fills pin and like, vote
 * returns early without a pin, and toggleLike picks POST or DELETE from the like state. Both
 * actions change local state only after the site answered with a success status; a failing status
 * throws and leaves the state as it was.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.deleteSigned
import com.github.zenvonia.zhihu.viewmodel.postSigned
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.putJsonArray

/**
 * A pin: its text, images, link card and poll, with like and vote.
 */
class PinViewModel(val pinId: Long) : ViewModel() {
    var pin by mutableStateOf<DataHolder.Pin?>(null)
        private set
    /**
     * Starts as not liked with zero likes until load reads the real values.
     */
    var like by mutableStateOf(PinLikeResult(isLiked = false, likeCount = 0))
        private set

    private val pinUrl get() = "https://www.zhihu.com/api/v4/pins/$pinId"

    /** The text blocks joined by lines. */
    val text: String
        get() = blocks("text").mapNotNull { it.string("content") }.joinToString("\n")

    /** The pictures' addresses. */
    val imageUrls: List<String>
        get() = blocks("image").mapNotNull { it.string("originalUrl") ?: it.string("url") }

    /** The first link card, when the pin has one. */
    val linkCard: PinLinkCardPreview?
        get() = blocks("link_card").firstOrNull()?.let { PinLinkCardPreview(it.string("title").orEmpty(), it.string("preview").orEmpty()) }

    /**
     * Read from the same first link_card block as linkCard. It is null when there is no card or
     * the card has no url, which makes the card's tap do nothing.
     */
    val linkUrl: String?
        get() = blocks("link_card").firstOrNull()?.string("url")

    /**
     * Reads the pin; throws when the site did not answer.
     */
    suspend fun load(environment: ZhihuApiEnvironment) {
        // A null reply becomes an exception, so the caller's error path runs and pin keeps its
        // previous value.
        val json = environment.fetchJson(pinUrl, "https://www.zhihu.com/pin/$pinId")
            ?: throw IllegalStateException("无法加载想法")
        val loaded = ZhihuJson.decodeJson(DataHolder.Pin.serializer(), json)
        pin = loaded
        // The liked flag is taken from the raw JSON, not from the decoded pin. A missing or
        // non-boolean value counts as not liked.
        like = PinLikeResult(json["is_liked"]?.jsonPrimitive?.booleanOrNull ?: false, loaded.likeCount)
    }

    /**
     * Likes or unlikes the pin; the count comes from the site's reply.
     */
    suspend fun toggleLike(environment: ZhihuApiEnvironment): PinLikeResult {
        val url = "$pinUrl/like"
        // DELETE removes a like and POST adds one, chosen from the current state.
        val response = if (like.isLiked) environment.deleteSigned(url) else environment.postSigned(url)
        // A non-success status throws with a message such as "HTTP 401", leaving like unchanged.
        check(response.status.isSuccess()) { "HTTP ${response.status.value}" }
        val reply = ZhihuJson.json.parseToJsonElement(response.bodyAsText()).jsonObject
        // Missing fields fall back to local values. For example, starting from not liked with 5
        // likes, an empty reply {} gives liked with 5 likes: only the flag flips.
        like = PinLikeResult(
            isLiked = reply["is_liked"]?.jsonPrimitive?.booleanOrNull ?: !like.isLiked,
            likeCount = reply["like_count"]?.jsonPrimitive?.intOrNull ?: like.likeCount,
        )
        return like
    }

    /**
     * Votes for one option of the pin's poll; the poll shows the vote once the site took it.
     */
    suspend fun vote(environment: ZhihuApiEnvironment, optionId: String) {
        // Without a loaded pin, or without a poll on it, the call does nothing.
        val current = pin ?: return
        val poll = current.bottomPoll?.voting ?: return
        // A poll that no longer accepts votes throws before any request is sent.
        check(poll.acceptsVote()) { "投票已结束" }
        val response = environment.postSigned("https://www.zhihu.com/api/v4/polls/${poll.id}/votes") {
            contentType(ContentType.Application.Json)
            // The body carries the single chosen option, as {"option_ids":["<optionId>"]}.
            setBody(buildJsonObject { putJsonArray("option_ids") { add(optionId) } }.toString())
        }
        check(response.status.isSuccess()) { "HTTP ${response.status.value}" }
        // The shown pin is replaced only after the site accepted the vote, through
        // withSelectedPinPollOption on the pin read at the start of the call.
        pin = current.withSelectedPinPollOption(poll.id, optionId)
    }

    /**
     * Keeps the content entries that are JSON objects whose type field equals type. Other entries
     * give nothing, and a null pin gives an empty list.
     */
    private fun blocks(type: String): List<JsonObject> =
        pin?.content.orEmpty().mapNotNull { (it as? JsonObject)?.takeIf { block -> block.string("type") == type } }
}

/**
 * Arrays, objects and absent keys give null, and so does a JSON null through contentOrNull.
 */
private fun JsonObject.string(key: String): String? = (get(key) as? JsonPrimitive)?.contentOrNull
