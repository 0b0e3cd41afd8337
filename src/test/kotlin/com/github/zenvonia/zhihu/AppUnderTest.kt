package com.github.zenvonia.zhihu

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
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
import kotlinx.coroutines.awaitCancellation

/**
 * The app as the launcher and the launch test start it, and what its screen shows.
 */
internal object AppUnderTest {
    /**
     * Starts Koin and sets Coil's image loader as ZhihuApplication does (each test runs in a plain
     * TestZhihuApplication), then MainActivity. With [withMenus], endless animations wait, as under
     * Compose's own test rule: an open menu (a popup polling its place on the screen every frame)
     * then lets the main looper idle.
     */
    @OptIn(InternalComposeUiApi::class)
    fun launch(application: Application, withMenus: Boolean = false): Activity {
        WindowRecomposerPolicy.setFactory(
            if (withMenus) WindowRecomposerFactory { it.createLifecycleAwareWindowRecomposer(NoInfiniteAnimations) }
            else WindowRecomposerFactory.LifecycleAware,
        )
        stopKoin()
        startKoin {
            androidContext(application)
            modules(androidZhihuModules(application))
        }
        SingletonImageLoader.setUnsafe(::imageLoader)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(it) }
    }

    /**
     * The app's image loader, decoding with BitmapFactory (Robolectric's graphics have no ImageDecoder)
     * and keeping no disk cache, so each run fetches the pictures from the stand-in.
     */
    fun imageLoader(context: PlatformContext): ImageLoader =
        createImageLoader(context).newBuilder().imageDecoderEnabled(false).diskCache(null).build()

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

    private object NoInfiniteAnimations : InfiniteAnimationPolicy {
        override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
    }

    /** The unmerged semantics tree of the activity's Compose content. */
    fun semanticsRoot(activity: Activity): SemanticsNode {
        val root = composeRoot(activity)
        root.measureAndLayoutForTest()
        return root.semanticsOwner.unmergedRootSemanticsNode
    }

    private fun composeRoot(activity: Activity): RootForTest =
        checkNotNull(findComposeRoot(activity.window.decorView)) { "no Compose content" }

    private fun findComposeRoot(view: View): RootForTest? = view as? RootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findComposeRoot(group.getChildAt(it)) } }

    /** The semantics trees of every window's Compose content (the activity's, then dialogs and menus over it). */
    fun windowSemanticsRoots(): List<SemanticsNode> = WindowManagerGlobal.getInstance().windowViews.mapNotNull { view ->
        findComposeRoot(view)?.also { it.measureAndLayoutForTest() }?.semanticsOwner?.unmergedRootSemanticsNode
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
