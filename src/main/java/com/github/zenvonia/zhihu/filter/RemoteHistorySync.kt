package com.github.zenvonia.zhihu.filter

import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.filter.ContentOpenEvent
import com.github.zenvonia.zhihu.viewmodel.filter.ContentOpenEventDao
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

const val READ_HISTORY_URL = "https://www.zhihu.com/api/v4/unify-consumption/read_history?offset=0&limit=20"

/**
 * Reads the account's server-side read history (what was read on other devices or the website),
 * so the home feed can leave those items out. Each read is also stored as a ContentOpenEvent with
 * openFrom "remote_history".
 */
class RemoteHistorySync(
    private val settings: SettingsStore,
    private val dao: ContentOpenEventDao,
) {
    private val remoteKeys = mutableSetOf<String>()
    private var job: Job? = null
    private var recentPage = CompletableDeferred<Unit>()

    /**
     * Fetches the most recent page once per process; later calls do nothing while it runs or after
     * it succeeded.
     */
    fun start(scope: CoroutineScope, environment: ZhihuApiEnvironment) {
        if (job?.isActive == true || recentPage.isCompleted && remoteKeys.isNotEmpty()) return
        if (recentPage.isCompleted) recentPage = CompletableDeferred()
        val done = recentPage
        job = scope.launch {
            try {
                environment.fetchJson(READ_HISTORY_URL, "https://www.zhihu.com/")?.let { record(readKeys(it)) }
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
            } finally {
                done.complete(Unit)
            }
        }
    }

    /**
     * Returns once the recent page is read (or failed); at once when [start] was never called.
     */
    suspend fun awaitRecentPage() {
        if (job == null) return
        recentPage.await()
    }

    /**
     * [items] without those read elsewhere; unchanged when the content filter is off.
     */
    fun filterRemoteReads(items: List<FeedDisplayItem>): List<FeedDisplayItem> {
        if (!settings.getBoolean("enableContentFilter", true)) return items
        val keys = synchronized(remoteKeys) { remoteKeys.toSet() }
        return items.filterNot { it.stableKey in keys }
    }

    fun isRemoteRead(key: String): Boolean = synchronized(remoteKeys) { key in remoteKeys }

    private suspend fun record(keys: List<Pair<String, String>>) {
        val new = synchronized(remoteKeys) { keys.filter { remoteKeys.add("${it.first}:${it.second}") } }
        new.forEach { (type, id) ->
            dao.insert(ContentOpenEvent(contentType = type, contentId = id, openFrom = "remote_history"))
        }
    }

    /**
     * Each item's data.extra holds content_type and content_token.
     */
    private fun readKeys(page: JsonObject): List<Pair<String, String>> =
        page["data"]?.jsonArray.orEmpty().mapNotNull { item ->
            val extra = runCatching { item.jsonObject["data"]!!.jsonObject["extra"]!!.jsonObject }.getOrNull()
            val type = extra?.get("content_type")?.jsonPrimitive?.content
            val id = extra?.get("content_token")?.jsonPrimitive?.content
            if (type == null || id == null) null else type to id
        }
}
