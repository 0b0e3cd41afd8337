package com.github.zenvonia.zhihu.account

import com.github.zenvonia.zhihu.util.TextDocumentStore
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The saved accounts and which one is current, kept as JSON (account.json).
 */
@Serializable
data class ZhihuSavedAccounts(
    val currentId: String? = null,
    val accounts: List<ZhihuSavedAccount> = emptyList(),
) {
    val current: ZhihuSavedAccount?
        get() = accounts.firstOrNull { it.id == currentId }
}

class ZhihuAccountRepository(private val document: TextDocumentStore) {
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * A missing or unreadable file reads as no accounts.
     */
    fun load(): ZhihuSavedAccounts = document.readText()
        ?.let { runCatching { json.decodeFromString(ZhihuSavedAccounts.serializer(), it) }.getOrNull() }
        ?: ZhihuSavedAccounts()

    fun save(accounts: ZhihuSavedAccounts) {
        document.writeText(json.encodeToString(ZhihuSavedAccounts.serializer(), accounts))
    }
}
