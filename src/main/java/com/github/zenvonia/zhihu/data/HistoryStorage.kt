/*
 * Keeps a capped browsing history of navigation destinations through the DAO, storing each one as
 * JSON under a key derived from what it points to. add clears the reading-queue source, derives
 * the key, inserts the row and then trims the history; entries decodes the stored rows newest
 * first.
 */
package com.github.zenvonia.zhihu.data

import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.navigation.Pin
import com.github.zenvonia.zhihu.navigation.Question
import com.github.zenvonia.zhihu.navigation.withReadingQueueSource
import com.github.zenvonia.zhihu.viewmodel.filter.BrowsingHistoryDao
import com.github.zenvonia.zhihu.viewmodel.filter.BrowsingHistoryEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

private const val HISTORY_LIMIT = 1000

class HistoryStorage(private val dao: BrowsingHistoryDao) {
    suspend fun entries(): List<NavDestination> = withContext(Dispatchers.Default) {
        // Any row whose JSON no longer decodes as a NavDestination is skipped, so one bad row does
        // not fail the whole list.
        dao.getDestinationJsonNewestFirst().mapNotNull { destinationJson ->
            runCatching {
                Json.decodeFromString(NavDestination.serializer(), destinationJson)
            }.getOrNull()
        }
    }

    suspend fun add(destination: NavDestination) {
        val normalized = destination.withReadingQueueSource(null)
        // When the person has a real id, the row stored under their urlToken key is deleted,
        // because this entry will be keyed by id instead.
        if (normalized is Person && normalized.id != "00000000000000000000000000000000") {
            dao.delete("person:${normalized.urlToken}")
        }
        val json = Json.encodeToString(NavDestination.serializer(), normalized)
        // Other destination types use their full JSON as the key.
        val key =
            when (normalized) {
                is Article -> "${normalized.type}:${normalized.id}"
                is Question -> "question:${normalized.questionId}"
                is Pin -> "pin:${normalized.id}"
                is Person -> "person:${normalized.id.takeIf { it != "00000000000000000000000000000000" } ?: normalized.urlToken}"
                else -> json
            }
        dao.insert(
            BrowsingHistoryEntry(
                destinationKey = key,
                destinationJson = json,
            ),
        )
        // Trimming runs after every insert, with 1000 passed to the DAO as the number of newest
        // rows to keep.
        dao.keepNewest(HISTORY_LIMIT)
    }

    suspend fun clear() {
        dao.clear()
    }
}
