package com.github.zenvonia.zhihu

import com.github.zenvonia.zhihu.account.ZHIHU_SITE_URL_PROPERTY
import com.github.zenvonia.zhihu.account.ZhihuAccountRepository
import com.github.zenvonia.zhihu.account.ZhihuAccountStore
import com.github.zenvonia.zhihu.account.ZhihuLoginToken
import com.github.zenvonia.zhihu.account.createAccountHttpClientEngine
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.util.AtomicTextFile
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import kotlinx.io.files.Path
import kotlinx.serialization.json.Json

/**
 * stubs/site_stub.py run on a free port (on [seed] in place of stubs/seed.json), with the app's
 * requests for the site pointed at it until [close]; its log (requests, SMS codes) goes to
 * target/site_stub.log.
 */
internal class SiteStub(seed: File? = null) : AutoCloseable {
    private val port = ServerSocket(0).use { it.localPort }
    private val process = ProcessBuilder(
        listOf("python3", "stubs/site_stub.py", "--port", "$port") +
            (seed?.let { listOf("--seed", it.path) } ?: emptyList()),
    ).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(File("target/site_stub.log"))).start()
    val url = "http://127.0.0.1:$port"

    init {
        val started = (1..100).any {
            runCatching { Socket("127.0.0.1", port).close() }.isSuccess.also { up -> if (!up) Thread.sleep(100) }
        }
        if (!started) {
            process.destroy()
            error("site stub did not start on port $port")
        }
        System.setProperty(ZHIHU_SITE_URL_PROPERTY, url)
    }

    /** The stand-in's session token for a seed person (password "<name>-pass"), sent as the z_c0 cookie. */
    suspend fun token(store: ZhihuAccountStore, user: String): String {
        val response = store.client.httpClient().post("https://www.zhihu.com/api/v3/oauth/sign_in") {
            contentType(ContentType.Application.Json)
            setBody("""{"username": "$user", "password": "$user-pass"}""")
        }
        return ZhihuJson.decodeJson(ZhihuLoginToken.serializer(), Json.parseToJsonElement(response.bodyAsText())).accessToken
    }

    /** An account store saving to [accountFile], signed in as [user] with cookies, as the app does it. */
    suspend fun signIn(user: String, accountFile: File): ZhihuAccountStore {
        val store = ZhihuAccountStore(ZhihuAccountRepository(AtomicTextFile(Path(accountFile.path))), createAccountHttpClientEngine())
        check(store.login(mapOf("z_c0" to token(store, user)))) { "the stand-in refused $user" }
        return store
    }

    override fun close() {
        System.clearProperty(ZHIHU_SITE_URL_PROPERTY)
        process.destroy()
    }
}
