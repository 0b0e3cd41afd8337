package com.github.zenvonia.zhihu.account

import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.util.HttpStatusException
import com.github.zenvonia.zhihu.util.signZhihuFetchRequest
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import java.io.Closeable

internal const val ZHIHU_ME_URL = "https://www.zhihu.com/api/v4/me"
internal const val ZHIHU_TOKEN_REFRESH_URL = "https://www.zhihu.com/api/account/prod/token/refresh"

/**
 * What completeIdentityChange reads from a successful identity call: the new identity and the
 * credentials to sign in as it.
 */
@Serializable
data class ZhihuIdentityChangeBody(
    val account: ZhihuIdentityAccount,
    val accessToken: String,
    val cookie: Map<String, String> = emptyMap(),
)

data class ZhihuIdentityChange(
    val account: ZhihuIdentityAccount,
    val session: ZhihuAccountSession,
)

/**
 * The saved accounts and the current one. Every login checks the cookies by reading the profile
 * (/api/v4/me) and keeps the account only if that succeeds. Requests go through one HttpClient
 * on the shared engine; the engine itself is closed by Koin.
 */
class ZhihuAccountStore(
    private val repository: ZhihuAccountRepository,
    engine: HttpClientEngine,
) : Closeable {
    private val httpClient = HttpClient(engine) { expectSuccess = false }
    private var saved = repository.load()

    /**
     * The current account's session; empty when no one is signed in.
     */
    var session: ZhihuAccountSession = saved.current?.session ?: ZhihuAccountSession()
        private set

    val accounts: List<ZhihuSavedAccount>
        get() = saved.accounts

    val client = Client()

    inner class Client {
        fun httpClient(): HttpClient = this@ZhihuAccountStore.httpClient

        /**
         * Reads the current account's profile and saves it; null when the site refuses the cookies.
         */
        suspend fun refreshAndSaveProfile(): DataHolder.People? {
            val current = session
            val profile = fetchProfile(current.cookies) ?: return null
            makeCurrent(current.withProfile(profile))
            return profile
        }
    }

    /**
     * Signs in with pasted cookies (z_c0 at least); false when the site does not accept them.
     */
    suspend fun login(cookies: Map<String, String>): Boolean {
        val profile = fetchProfile(cookies) ?: return false
        makeCurrent(ZhihuAccountSession(cookies).withProfile(profile))
        return true
    }

    suspend fun login(token: ZhihuLoginToken): Boolean = login(token.cookies)

    /**
     * Makes a saved account current again; false when it is unknown or its cookies no longer work.
     */
    suspend fun switchAccount(id: String): Boolean {
        val account = saved.accounts.firstOrNull { it.id == id } ?: return false
        val profile = fetchProfile(account.session.cookies) ?: return false
        makeCurrent(account.session.withProfile(profile))
        return true
    }

    /**
     * Forgets a saved account; removing the current one signs out.
     */
    @Synchronized
    fun removeAccount(id: String) {
        if (session.id == id) session = ZhihuAccountSession()
        saved = ZhihuSavedAccounts(saved.currentId.takeIf { it != id }, saved.accounts.filter { it.id != id })
        repository.save(saved)
    }

    /**
     * Signs in as the identity that an identity call (such as creating a sub-account) returned.
     */
    suspend fun completeIdentityChange(body: JsonObject): ZhihuIdentityChange {
        val change = ZhihuJson.decodeJson(ZhihuIdentityChangeBody.serializer(), body)
        if (!login(ZhihuLoginToken(change.accessToken, cookie = change.cookie))) {
            throw ZhihuIdentityApiException("新账号的登录凭据无效", HttpStatusCode.Unauthorized.value)
        }
        return ZhihuIdentityChange(change.account, session)
    }

    /**
     * Exchanges the current z_c0 for a new one and saves the new cookies.
     */
    suspend fun refreshToken() {
        val current = session
        val response = httpClient.post(ZHIHU_TOKEN_REFRESH_URL) { signZhihuFetchRequest(current.cookies) }
        val text = response.bodyAsText()
        if (!response.status.isSuccess()) {
            throw HttpStatusException(response.status, response.request.url.toString(), text)
        }
        val token = ZhihuJson.decodeJson(ZhihuLoginToken.serializer(), Json.parseToJsonElement(text))
        makeCurrent(current.copy(cookies = current.cookies + token.cookies))
    }

    private suspend fun fetchProfile(cookies: Map<String, String>): DataHolder.People? {
        if (cookies.isEmpty()) return null
        val response = httpClient.get(ZHIHU_ME_URL) { signZhihuFetchRequest(cookies) }
        if (!response.status.isSuccess()) return null
        return ZhihuJson.decodeJson(DataHolder.People.serializer(), Json.parseToJsonElement(response.bodyAsText()))
    }

    @Synchronized
    private fun makeCurrent(newSession: ZhihuAccountSession) {
        session = newSession
        val others = saved.accounts.filter { it.id != newSession.id }
        saved = ZhihuSavedAccounts(newSession.id, others + ZhihuSavedAccount(newSession.id, newSession))
        repository.save(saved)
    }

    override fun close() {
        httpClient.close()
    }
}
