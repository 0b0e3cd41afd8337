package com.github.zenvonia.zhihu.markdown

import android.graphics.Bitmap
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.asImage
import coil3.decode.DataSource
import coil3.intercept.Interceptor
import coil3.request.ImageResult
import coil3.request.SuccessResult
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.platform.SettingsStore
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

/** Tapping an image of an answer drawn by LorrevexMarkdownSurface opens the full-screen viewer. */
@RunWith(RobolectricTestRunner::class)
class LorrevexImageViewerTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val settings = object : SettingsStore {
        override fun getBoolean(key: String, default: Boolean) = key == "useLorrevexRenderer" || default
        override fun getInt(key: String, default: Int) = default
        override fun putInt(key: String, value: Int) = Unit
        override fun getLong(key: String, default: Long) = default
        override fun getFloat(key: String, default: Float) = default
        override fun getString(key: String, default: String) = default
        override fun putFloat(key: String, value: Float) = Unit
        override fun putBoolean(key: String, value: Boolean) = Unit
        override fun putString(key: String, value: String) = Unit
        override fun observeKeyChanges(onChange: (String) -> Unit) = AutoCloseable {}
    }

    private val navigator = object : Navigator {
        override fun onNavigate(destination: NavDestination) = Unit
        override fun onNavigateBack() = Unit
    }

    @Before
    fun startDependencies() {
        startKoin { modules(module { single<SettingsStore> { settings } }) }
        // Every image "loads" at once as a 200x100 bitmap, without the network.
        SingletonImageLoader.setUnsafe(
            ImageLoader.Builder(ApplicationProvider.getApplicationContext())
                .components {
                    add(object : Interceptor {
                        override suspend fun intercept(chain: Interceptor.Chain): ImageResult = SuccessResult(
                            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).asImage(),
                            chain.request,
                            DataSource.MEMORY,
                        )
                    })
                }
                .build(),
        )
    }

    @After
    fun stopDependencies() {
        SingletonImageLoader.reset()
        stopKoin()
    }

    @Test
    fun tappedImageOpensTheViewerWhichPagesAndCloses() {
        val html = "<p>两张图：</p><p><img src=\"https://pic.example/a.jpg\" alt=\"甲图\"></p>" +
            "<p><img src=\"https://pic.example/b.jpg\" alt=\"乙图\"></p>"
        composeRule.setContent {
            CompositionLocalProvider(LocalNavigator provides navigator) {
                RenderMarkdown(
                    html = html,
                    useLorrevexRenderer = settings.getBoolean("useLorrevexRenderer", false),
                )
            }
        }
        composeRule.onNodeWithContentDescription("甲图").performClick()
        composeRule.onNodeWithText(" / 2").assertExists()
        composeRule.onNodeWithText("1").assertExists()
        composeRule.onNodeWithText("2").assertDoesNotExist()

        // The viewer's page draws the image again; the swipe goes to that copy.
        composeRule.onAllNodesWithContentDescription("甲图")[1].performTouchInput { swipeLeft() }
        composeRule.waitForIdle()
        composeRule.onNodeWithText("2").assertExists()

        composeRule.onNodeWithContentDescription("Close image viewer").performClick()
        composeRule.onNodeWithText(" / 2").assertDoesNotExist()
    }
}
