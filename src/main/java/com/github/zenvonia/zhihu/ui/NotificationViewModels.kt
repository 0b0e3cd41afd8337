package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.github.zenvonia.zhihu.data.MobileNotification
import com.github.zenvonia.zhihu.data.MobileNotificationAuthor
import com.github.zenvonia.zhihu.data.MobileNotificationHeadEntry
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.data.ZhihuPrivateMessage
import com.github.zenvonia.zhihu.notification.NotificationSettingsStore
import com.github.zenvonia.zhihu.viewmodel.PaginationViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.postSigned
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlin.reflect.typeOf

/** The kinds of notification, each with its own timeline, and their titles, in the list's order. */
internal val notificationEntryTitles: Map<String, String> = linkedMapOf(
    "comment" to "评论与回复",
    "vote_thank" to "赞同与喜欢",
    "follow" to "新增关注",
    "invite" to "邀请回答",
)

/**
 * The notification list: the unread count of each kind of notification ([headEntries], from
 * api.zhihu.com/notifications/v3/entries) and the private message threads (/api/v4/inbox), each
 * as its latest message, newest first.
 */
class NotificationViewModel : PaginationViewModel<ZhihuPrivateMessage>(typeOf<ZhihuPrivateMessage>()) {
    val headEntries = mutableStateListOf<MobileNotificationHeadEntry>()

    /** The signed-in person's id, which tells the other person of a thread. */
    var myId by mutableStateOf("")
        private set

    override fun getInitialUrl() = "https://www.zhihu.com/api/v4/inbox"

    /** Reads the unread counts (and, once, who is signed in). */
    suspend fun loadHead(environment: ZhihuApiEnvironment) {
        if (myId.isEmpty()) {
            myId = environment.fetchJson("https://www.zhihu.com/api/v4/me", "")
                ?.get("id")?.jsonPrimitive?.contentOrNull.orEmpty()
        }
        val page = environment.fetchJson("https://api.zhihu.com/notifications/v3/entries", "") ?: return
        val entries = page["data"]?.let {
            ZhihuJson.decodeJson(ListSerializer(MobileNotificationHeadEntry.serializer()), it)
        }.orEmpty()
        headEntries.clear()
        headEntries.addAll(entries)
    }

    fun unreadCount(entryName: String): Int = headEntries.firstOrNull { it.id == entryName }?.unreadCount ?: 0

    /** The unread notifications of the kinds the settings show. */
    fun unreadTotal(settings: NotificationSettingsStore): Int =
        headEntries.filter { settings.isEntryShown(it.id) }.sumOf { it.unreadCount }

    /** The other person of the thread [message] belongs to. */
    fun peerOf(message: ZhihuPrivateMessage): MobileNotificationAuthor? =
        if (message.sender?.id == myId) message.receiver else message.sender
}

/**
 * One kind of notification, newest first (api.zhihu.com/notifications/v3/timeline/entry/{entryName});
 * the site marks them read once listed.
 */
class NotificationTimelineViewModel(
    val entryName: String,
) : PaginationViewModel<MobileNotification>(typeOf<MobileNotification>()) {
    override fun getInitialUrl() = "https://api.zhihu.com/notifications/v3/timeline/entry/$entryName"
}

/** The private messages exchanged with one person (/api/v4/chat), newest first. */
class PrivateMessageViewModel(
    val peerId: String,
) : PaginationViewModel<ZhihuPrivateMessage>(typeOf<ZhihuPrivateMessage>()) {
    override fun getInitialUrl() = "https://www.zhihu.com/api/v4/chat?sender_id=$peerId"

    /**
     * Sends [text] to the person and puts it first in the thread; blank text is not sent. True
     * when the site took it.
     */
    suspend fun send(environment: ZhihuApiEnvironment, text: String): Boolean {
        if (text.isBlank()) return false
        val response = environment.postSigned("https://www.zhihu.com/api/v4/messages") {
            contentType(ContentType.Application.Json)
            setBody(
                buildJsonObject {
                    put("type", "common")
                    put("content_type", 0)
                    put("content", text.trim())
                    put("receiver_id", peerId)
                }.toString(),
            )
        }
        if (!response.status.isSuccess()) return false
        allData.add(0, ZhihuJson.decodeJson(ZhihuPrivateMessage.serializer(), Json.parseToJsonElement(response.bodyAsText())))
        return true
    }
}

/** The notification settings screen's state: whether each kind of notification is shown. */
class NotificationSettingsModel(private val store: NotificationSettingsStore) : ViewModel() {
    val shown = mutableStateMapOf<String, Boolean>().apply {
        notificationEntryTitles.keys.forEach { put(it, store.isEntryShown(it)) }
    }

    fun setShown(entryName: String, show: Boolean) {
        store.setEntryShown(entryName, show)
        shown[entryName] = show
    }
}
