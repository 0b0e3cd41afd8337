package com.github.zenvonia.zhihu

import android.app.Activity
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Starts the app: runs stubs/site_stub.py as the site, launches MainActivity under Robolectric and
 * prints what the screen shows (texts and test tags), then again after choosing each other tab.
 * Runs only when asked: `mvn -q test -Dtest=AppLauncher` (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        SiteStub().use { site ->
            val user = System.getProperty("account", "bob")
            val context: Context = ApplicationProvider.getApplicationContext()
            // As the login screen would: the account saved in account.json, where the app reads it.
            runBlocking { site.signIn(user, File(context.filesDir, "account.json")).close() }
            val activity = AppUnderTest.launch(ApplicationProvider.getApplicationContext())
            settle(activity)
            println("MainActivity (site stand-in at ${site.url}, signed in as $user) shows:")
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
            stopKoin()
        }
    }

    /** Gives the app's requests to the stand-in time to answer, running the main looper meanwhile. */
    private fun settle(activity: Activity) {
        repeat(20) {
            Thread.sleep(100)
            AppUnderTest.idle(activity)
        }
    }
}
