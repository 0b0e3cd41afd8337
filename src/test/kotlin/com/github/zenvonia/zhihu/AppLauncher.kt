package com.github.zenvonia.zhihu

import android.app.Activity
import android.content.Context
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
import kotlinx.coroutines.runBlocking
import kotlinx.io.files.Path
import kotlinx.serialization.json.Json
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import com.github.zenvonia.zhihu.account.ZHIHU_SITE_URL_PROPERTY
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket
import java.net.Socket

/**
 * Starts the app: runs stubs/site_stub.py as the site, launches MainActivity under Robolectric and
 * prints what the screen shows (texts and test tags), then again after choosing each other tab. Runs only when asked:
 * `mvn -q test -Dtest=AppLauncher` (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        val port = ServerSocket(0).use { it.localPort }
        val site = ProcessBuilder("python3", "stubs/site_stub.py", "--port", "$port")
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .start()
        try {
            waitForPort(port)
            System.setProperty(ZHIHU_SITE_URL_PROPERTY, "http://127.0.0.1:$port")
            val user = System.getProperty("account", "bob")
            signIn(ApplicationProvider.getApplicationContext(), user)
            val activity = AppUnderTest.launch(ApplicationProvider.getApplicationContext())
            settle(activity)
            println("MainActivity (site stand-in at http://127.0.0.1:$port, signed in as $user) shows:")
            print(AppUnderTest.describe(AppUnderTest.semanticsRoot(activity)))
            // Then each other tab of the bottom bar, chosen in turn.
            val tabTags = AppUnderTest.semanticsRoot(activity).descendants().mapNotNull { it.testTag() }
                .filter { it.startsWith("main_tab_") }
            for (tag in tabTags.drop(1)) {
                AppUnderTest.semanticsRoot(activity).descendants().first { it.testTag() == tag }.click()
                settle(activity)
                println("\nAfter choosing $tag:")
                print(AppUnderTest.describe(AppUnderTest.semanticsRoot(activity)))
            }
        } finally {
            stopKoin()
            System.clearProperty(ZHIHU_SITE_URL_PROPERTY)
            site.destroy()
        }
    }

    /**
     * Signs in to the stand-in as a seed person (password "<name>-pass"), as the login screen would,
     * and saves the account in account.json, where the app reads it.
     */
    private fun signIn(context: Context, user: String) = runBlocking {
        val accountFile = Path(File(context.filesDir, "account.json").path)
        ZhihuAccountStore(ZhihuAccountRepository(AtomicTextFile(accountFile)), createAccountHttpClientEngine()).use { store ->
            val response = store.client.httpClient().post("https://www.zhihu.com/api/v3/oauth/sign_in") {
                contentType(ContentType.Application.Json)
                setBody("""{"username": "$user", "password": "$user-pass"}""")
            }
            val token = ZhihuJson.decodeJson(ZhihuLoginToken.serializer(), Json.parseToJsonElement(response.bodyAsText()))
            check(store.login(mapOf("z_c0" to token.accessToken))) { "the stand-in refused $user" }
        }
    }

    /** Gives the app's requests to the stand-in time to answer, running the main looper meanwhile. */
    private fun settle(activity: Activity) {
        repeat(20) {
            Thread.sleep(100)
            AppUnderTest.idle(activity)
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
