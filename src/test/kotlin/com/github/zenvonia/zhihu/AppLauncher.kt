package com.github.zenvonia.zhihu

import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import com.github.zenvonia.zhihu.account.ZHIHU_SITE_URL_PROPERTY
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket
import java.net.Socket

/**
 * Starts the app: runs stubs/site_stub.py as the site, launches MainActivity under Robolectric and
 * prints what the screen shows (texts and test tags), then again after choosing each other tab. Runs only when asked:
 * `mvn -q test -Dtest=AppLauncher -Dlaunch=true`.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        assumeTrue("start with -Dlaunch=true", System.getProperty("launch") == "true")
        assumeTrue("MainActivity is not built yet", AppUnderTest.isBuilt)
        val port = ServerSocket(0).use { it.localPort }
        val site = ProcessBuilder("python3", "stubs/site_stub.py", "--port", "$port")
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .start()
        try {
            waitForPort(port)
            System.setProperty(ZHIHU_SITE_URL_PROPERTY, "http://127.0.0.1:$port")
            val activity = AppUnderTest.launch(ApplicationProvider.getApplicationContext())
            println("MainActivity (site stand-in at http://127.0.0.1:$port) shows:")
            print(AppUnderTest.describe(AppUnderTest.semanticsRoot(activity)))
            // Then each other tab of the bottom bar, chosen in turn.
            val tabTags = AppUnderTest.semanticsRoot(activity).descendants().mapNotNull { it.testTag() }
                .filter { it.startsWith("main_tab_") }
            for (tag in tabTags.drop(1)) {
                AppUnderTest.semanticsRoot(activity).descendants().first { it.testTag() == tag }.click()
                AppUnderTest.idle(activity)
                println("\nAfter choosing $tag:")
                print(AppUnderTest.describe(AppUnderTest.semanticsRoot(activity)))
            }
        } finally {
            stopKoin()
            System.clearProperty(ZHIHU_SITE_URL_PROPERTY)
            site.destroy()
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
