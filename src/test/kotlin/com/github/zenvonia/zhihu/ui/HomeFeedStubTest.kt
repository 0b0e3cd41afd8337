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
import com.github.zenvonia.zhihu.data.applyPlatformDriver
import com.github.zenvonia.zhihu.filter.ContentOpenTracker
import com.github.zenvonia.zhihu.filter.RemoteHistorySync
import com.github.zenvonia.zhihu.util.AtomicTextFile
import com.github.zenvonia.zhihu.viewmodel.feed.HomeFeedViewModel
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedUser
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabaseConstructor
import com.github.zenvonia.zhihu.viewmodel.filter.HomeFeedFilter
import com.github.zenvonia.zhihu.viewmodel.filter.MapSettings
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.flow.first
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
 * Against stubs/site_stub.py: the home feed shows a page, a refresh brings the next cards, and
 * after blocking Bob his card is left out and recorded. Bob read one answer elsewhere (seed
 * read_history), so that one is left out too.
 */
@RunWith(RobolectricTestRunner::class)
class HomeFeedStubTest {
    @Test
    fun refreshBringsNextCardsAndABlockedAuthorIsLeftOut() = runBlocking {
        val seed = File.createTempFile("seed", ".json")
        seed.writeText(File("stubs/seed.json").readText().trimEnd().removeSuffix("}") +
            ""","read_history": [["bob", "answer", 701000003]]}""")
        val port = ServerSocket(0).use { it.localPort }
        val stub = ProcessBuilder("python3", "stubs/site_stub.py", "--port", "$port", "--seed", seed.path)
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .start()
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext()) {
            ContentFilterDatabaseConstructor.initialize()
        }.applyPlatformDriver().build()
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
            val environment = ZhihuAccountApiEnvironment(store)

            val settings = MapSettings()
            val remoteHistory = RemoteHistorySync(settings, database.contentOpenEventDao())
            remoteHistory.start(this, environment)
            remoteHistory.awaitRecentPage()
            val filter = HomeFeedFilter(database, settings, remoteHistory, ContentOpenTracker(database), {}, { null })
            val feed = HomeFeedViewModel(filter)

            feed.load(environment, reset = true)
            assertEquals(listOf("answer:701000001", "answer:701000002"), feed.displayItems.map { it.stableKey })
            feed.load(environment, reset = true)
            assertEquals(
                listOf("article:801000001", "article:801000002", "answer:701000001"),
                feed.displayItems.map { it.stableKey },
            )

            database.blockedUserDao().insertUser(BlockedUser("6b4e1d2f0c3e5f7a9b8c7d6e5f4a3b21", "Bob"))
            feed.load(environment, reset = true)
            // The next cards are 701000002 (Bob's), 701000003 (read elsewhere) and 801000001.
            assertEquals(listOf("article:801000001"), feed.displayItems.map { it.stableKey })
            val records = database.blockedFeedRecordDao().observeAll().first()
            assertEquals(
                listOf("今年读过最好的书是哪本？" to "屏蔽用户: Bob"),
                records.filter { it.authorName == "Bob" }.map { it.title to it.blockedReason },
            )
            // 701000003 was left out on the first page and again now.
            assertEquals(2, records.count { it.blockedReason == "已在其他设备阅读" })
            store.close()
        } finally {
            System.clearProperty(ZHIHU_SITE_URL_PROPERTY)
            stub.destroy()
            database.close()
            accountFile.delete()
            seed.delete()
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
