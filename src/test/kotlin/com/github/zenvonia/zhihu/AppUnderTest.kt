package com.github.zenvonia.zhihu

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.SingletonImageLoader
import coil3.imageDecoderEnabled
import com.github.zenvonia.zhihu.account.createImageLoader
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app as the launcher and the launch test start it, and what its screen shows.
 */
internal object AppUnderTest {
    /**
     * Starts Koin and sets Coil's image loader as ZhihuApplication does (each test runs in a plain
     * TestZhihuApplication), then MainActivity.
     */
    fun launch(application: Application): Activity {
        stopKoin()
        startKoin {
            androidContext(application)
            modules(androidZhihuModules(application))
        }
        SingletonImageLoader.setUnsafe(::imageLoader)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(it) }
    }

    /** The app's image loader, decoding with BitmapFactory: Robolectric's graphics have no ImageDecoder. */
    fun imageLoader(context: PlatformContext): ImageLoader =
        createImageLoader(context).newBuilder().imageDecoderEnabled(false).build()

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
