package com.github.zenvonia.zhihu.ui

import android.app.Activity
import android.app.Application
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.github.zenvonia.zhihu.AppUnderTest
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.isSelected
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import com.github.zenvonia.zhihu.MainActivity
import com.github.zenvonia.zhihu.SiteStub
import kotlinx.coroutines.runBlocking
import java.io.File

/** The settings tests' way through the app: signed in as Bob, from the account tab's settings list. */
internal object SettingsUi {
    /** Starts the site stand-in, signs Bob in and launches MainActivity. */
    fun withApp(context: Application, block: (MainActivity) -> Unit) = SiteStub().use { site ->
        runBlocking { site.signIn("bob", File(context.filesDir, "account.json")).close() }
        block(AppUnderTest.launch(context) as MainActivity)
    }

    /** Chooses the Account tab, then the row of its settings list tagged account_settings_[name]. */
    fun openAccountSetting(activity: Activity, name: String) {
        tagged(activity, "main_tab_Account").click()
        repeat(5) { if (!tagged(activity, "main_tab_Account").isSelected()) AppUnderTest.idle(activity) }
        tagged(activity, "account_settings_$name").click()
        settle(activity)
    }

    fun nodes(activity: Activity) = AppUnderTest.semanticsRoot(activity).descendants()

    fun tagged(activity: Activity, tag: String): SemanticsNode = nodes(activity).firstOrNull { it.testTag() == tag }
        ?: throw AssertionError("no node tagged $tag on:\n" + AppUnderTest.describe(AppUnderTest.semanticsRoot(activity)))

    /** The texts of [node] and the nodes under it. */
    fun text(node: SemanticsNode) = (listOf(node) + node.descendants())
        .joinToString("") { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") ?: "" }

    /** Gives the stand-in's answers time to arrive, running the main looper meanwhile. */
    fun settle(activity: Activity) {
        repeat(10) {
            Thread.sleep(50)
            AppUnderTest.idle(activity)
        }
    }
}
