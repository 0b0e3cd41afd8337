package com.github.zenvonia.zhihu.account

import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.ui.PeopleFollowersViewModel
import com.github.zenvonia.zhihu.util.AtomicTextFile
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.runBlocking
import kotlinx.io.files.Path
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.ServerSocket
import java.net.Socket

/**
 * Starts stubs/site_stub.py, logs in with a cookie it issued and reads Alice's followers, the
 * second page through the first page's next URL.
 */
@RunWith(RobolectricTestRunner::class)
class SiteStubLoginTest {
    @Test
    fun logsInWithCookiesAndReadsTwoPagesOfFollowers() = runBlocking {
        val port = ServerSocket(0).use { it.localPort }
        val stub = ProcessBuilder("python3", "stubs/site_stub.py", "--port", "$port")
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .start()
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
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

            assertFalse(store.login(mapOf("z_c0" to "not-a-session")))
            assertTrue(store.login(mapOf("z_c0" to token.accessToken)))
            assertEquals("Bob", store.session.username)
            assertTrue(accountFile.readText().contains(token.accessToken))

            val environment = ZhihuAccountApiEnvironment(store)
            val followers = PeopleFollowersViewModel(Person("5a3f0c1e9b2d4e6f8a7b6c5d4e3f2a10", "alice", "Alice"))
            followers.loadMore(environment)
            assertEquals(listOf("bob", "carol", "dave"), followers.allData.map { it.urlToken })
            assertFalse(followers.isEnd)
            followers.loadMore(environment)
            assertEquals(listOf("bob", "carol", "dave", "erin", "frank"), followers.allData.map { it.urlToken })
            assertTrue(followers.isEnd)
            // Counted from the stub's follows: Alice and Grace follow Bob.
            assertEquals(2, followers.allData.first { it.urlToken == "bob" }.followerCount)
            store.close()
        } finally {
            System.clearProperty(ZHIHU_SITE_URL_PROPERTY)
            stub.destroy()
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
