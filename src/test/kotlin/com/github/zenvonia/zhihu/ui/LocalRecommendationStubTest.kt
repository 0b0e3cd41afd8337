package com.github.zenvonia.zhihu.ui

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.account.ZHIHU_SITE_URL_PROPERTY
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.account.ZhihuAccountRepository
import com.github.zenvonia.zhihu.account.ZhihuAccountStore
import com.github.zenvonia.zhihu.account.ZhihuLoginToken
import com.github.zenvonia.zhihu.account.createAccountHttpClientEngine
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.util.AtomicTextFile
import com.github.zenvonia.zhihu.viewmodel.local.LocalContentDatabaseConstructor
import com.github.zenvonia.zhihu.viewmodel.local.buildLocalContentDatabase
import com.github.zenvonia.zhihu.viewmodel.local.buildLocalRecommendationEngine
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.runBlocking
import kotlinx.io.files.Path
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.ServerSocket
import java.net.Socket

/**
 * Against stubs/site_stub.py: Bob follows Alice, so the local engine crawls her answers and offers
 * each one once, marked as coming from a followed person.
 */
@RunWith(RobolectricTestRunner::class)
class LocalRecommendationStubTest {
    @Test
    fun offersAFolloweesAnswerOnce() = runBlocking {
        val port = ServerSocket(0).use { it.localPort }
        val stub = ProcessBuilder("python3", "stubs/site_stub.py", "--port", "$port")
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .start()
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        val database = buildLocalContentDatabase(
            Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext()) {
                LocalContentDatabaseConstructor.initialize()
            },
        )
        try {
            waitForPort(port)
            System.setProperty(ZHIHU_SITE_URL_PROPERTY, "http://127.0.0.1:$port")
            val store = ZhihuAccountStore(
                ZhihuAccountRepository(AtomicTextFile(Path(accountFile.path))),
                createAccountHttpClientEngine(),
            )
            val signIn = store.client.httpClient().post("https://www.zhihu.com/api/v3/oauth/sign_in") {
                contentType(ContentType.Application.Json)
                setBody("""{"username": "bob", "password": "bob-pass"}""")
            }
            val token = ZhihuJson.decodeJson(ZhihuLoginToken.serializer(), Json.parseToJsonElement(signIn.bodyAsText()))
            store.login(mapOf("z_c0" to token.accessToken))
            val engine = buildLocalRecommendationEngine(database.contentDao(), ZhihuAccountApiEnvironment(store))

            val first = engine.nextRecommendations(2)
            assertEquals(listOf("answer:701000001"), first.map { it.stableKey })
            assertEquals("关注的人", first.single().localReason)
            assertEquals("如何开始学写代码？", first.single().title)
            assertEquals(emptyList<String>(), engine.nextRecommendations(2).map { it.stableKey })
            store.close()
        } finally {
            System.clearProperty(ZHIHU_SITE_URL_PROPERTY)
            stub.destroy()
            database.close()
            accountFile.delete()
        }
    }

    private fun waitForPort(port: Int) {
        repeat(100) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
            Thread.sleep(100)
        }
        error("site stub did not start on port $port")
    }
}
