package com.github.zenvonia.zhihu

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app as the launcher and the launch test start it, and what its screen shows. MainActivity
 * and androidZhihuModules are looked up by name, so the test sources compile while they are still
 * on the exclusion list; until then [isBuilt] is false.
 */
internal object AppUnderTest {
    private const val MAIN_ACTIVITY = "com.github.zenvonia.zhihu.MainActivity"
    private const val MODULES_FILE = "com.github.zenvonia.zhihu.ZhihuModules_androidKtKt"

    val isBuilt: Boolean
        get() = runCatching { Class.forName(MAIN_ACTIVITY); Class.forName(MODULES_FILE) }.isSuccess

    /** Starts Koin as ZhihuApplication does (each test runs in a plain TestZhihuApplication), then MainActivity. */
    fun launch(application: Application): Activity {
        @Suppress("UNCHECKED_CAST")
        val modules = Class.forName(MODULES_FILE)
            .getMethod("androidZhihuModules", Context::class.java)
            .invoke(null, application) as List<Module>
        stopKoin()
        startKoin {
            androidContext(application)
            modules(modules)
        }
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(MAIN_ACTIVITY) as Class<Activity>
        return Robolectric.buildActivity(activityClass).setup().get().also { idle(it) }
    }

    /**
     * Runs the main looper for a second of app time in frame-sized steps, so frames and animations
     * finish. Robolectric draws nothing, so each step also measures and lays out the Compose content,
     * as drawing would.
     */
    fun idle(activity: Activity) {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17))
            composeRoot(activity).measureAndLayoutForTest()
        }
    }

    /** The unmerged semantics tree of the activity's Compose content. */
    fun semanticsRoot(activity: Activity): SemanticsNode {
        val root = composeRoot(activity)
        root.measureAndLayoutForTest()
        return root.semanticsOwner.unmergedRootSemanticsNode
    }

    private fun composeRoot(activity: Activity): RootForTest {
        fun find(view: View): RootForTest? = view as? RootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return checkNotNull(find(activity.window.decorView)) { "no Compose content" }
    }

    fun SemanticsNode.descendants(): List<SemanticsNode> = children.flatMap { listOf(it) + it.descendants() }

    fun SemanticsNode.testTag(): String? = config.getOrNull(SemanticsProperties.TestTag)

    fun SemanticsNode.isSelected(): Boolean = config.getOrNull(SemanticsProperties.Selected) == true

    fun SemanticsNode.click() {
        checkNotNull(config.getOrNull(SemanticsActions.OnClick)?.action) { "not clickable: ${testTag()}" }.invoke()
    }

    /** One line per node that shows something: its texts, content description, test tag and selection. */
    fun describe(node: SemanticsNode, depth: Int = 0): String = buildString {
        val parts = listOfNotNull(
            node.testTag()?.let { "tag=$it" },
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString("|")?.let { "text=\"$it\"" },
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("|")?.let { "desc=\"$it\"" },
            node.config.getOrNull(SemanticsProperties.Selected)?.let { "selected=$it" },
        )
        val childDepth = if (parts.isEmpty()) depth else depth + 1
        if (parts.isNotEmpty()) appendLine("  ".repeat(depth) + parts.joinToString(" "))
        node.children.forEach { append(describe(it, childDepth)) }
    }
}
