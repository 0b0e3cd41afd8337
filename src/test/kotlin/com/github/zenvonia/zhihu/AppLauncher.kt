package com.github.zenvonia.zhihu

import android.app.Activity
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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
 * Starts the app: runs stubs/site_stub.py as the site (on -Dseed in place of stubs/seed.json, if
 * given), stubs/release_stub.py as GitHub with release -Drelease (default 1.2.0:120) and
 * stubs/ai_stub.py on the port that settings/custom_ai.json names,
 * places that file in the app's files, launches MainActivity under Robolectric and prints what the
 * screen shows (texts and test tags), then again after choosing each other tab, and after tapping in
 * turn each text or description given in -Dclicks (separated by '|').
 * Runs only when asked: `mvn -q test -Dtest=AppLauncher` (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        SiteStub(System.getProperty("seed")?.let(::File)).use { site -> ReleaseStub().use { release -> AiStub(port = 8766).use {
            val (versionName, versionCode) = System.getProperty("release", "1.2.0:120").split(":")
            release.publish(versionName, versionCode.toInt())
            val user = System.getProperty("account", "bob")
            val context: Context = ApplicationProvider.getApplicationContext()
            // As the login screen would: the account saved in account.json, where the app reads it.
            runBlocking { site.signIn(user, File(context.filesDir, "account.json")).close() }
            // As a user places it: the custom AI endpoint's settings in the app's files.
            File("settings/custom_ai.json").copyTo(File(context.filesDir, "custom_ai.json"), overwrite = true)
            val activity = AppUnderTest.launch(ApplicationProvider.getApplicationContext(), withMenus = true)
            settle(activity)
            println("MainActivity (site stand-in at ${site.url}, signed in as $user) shows:")
            printScreen()
            // Then each other tab of the bottom bar, chosen in turn.
            val tabTags = AppUnderTest.semanticsRoot(activity).descendants().mapNotNull { it.testTag() }
                .filter { it.startsWith("main_tab_") }
            for (tag in tabTags.drop(1)) {
                AppUnderTest.semanticsRoot(activity).descendants().first { it.testTag() == tag }.click()
                settle(activity)
                println("\nAfter choosing $tag:")
                printScreen()
            }
            // Then each text or description of -Dclicks tapped in turn, in the topmost window that shows it.
            for (label in System.getProperty("clicks", "").split("|").filter { it.isNotBlank() }) {
                val node = AppUnderTest.windowSemanticsRoots().asReversed().firstNotNullOfOrNull { root ->
                    root.descendants().firstOrNull { label in it.labels() }
                } ?: error("nothing on the screen shows \"$label\"")
                // A link inside the text first, else the text or what holds it.
                (node.descendants().firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }
                    ?: generateSequence(node) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }
                    ?: error("\"$label\" is shown, but takes no tap")).click()
                settle(activity)
                println("\nAfter tapping \"$label\":")
                printScreen()
            }
            stopKoin()
        } } }
    }

    /** What every window shows: the activity's, then any dialog or menu over it. */
    private fun printScreen() = AppUnderTest.windowSemanticsRoots().forEachIndexed { window, root ->
        if (window > 0) println("-- window ${window + 1} (dialog or menu):")
        print(AppUnderTest.describe(root))
    }

    private fun SemanticsNode.labels(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** Gives the app's requests to the stand-in time to answer, running the main looper meanwhile. */
    private fun settle(activity: Activity) {
        repeat(20) {
            Thread.sleep(100)
            AppUnderTest.idle(activity)
        }
    }
}
