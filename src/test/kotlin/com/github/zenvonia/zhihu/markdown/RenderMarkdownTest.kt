/*
 * Renders answer HTML through RenderMarkdown in a Compose test rule, with a LocalNavigator that
 * does nothing. A settings store that always returns defaults is the only thing in Koin, started
 * before each test and stopped after it. Image tests replace the singleton Coil loader, which is
 * reset afterwards so no test inherits another's loader. The last test fetches a real answer from
 * the site stub and loads its pictures through the app's own loader.
 */
package com.github.zenvonia.zhihu.markdown

import android.graphics.Bitmap
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ApplicationProvider
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.asImage
import coil3.decode.DataSource
import coil3.intercept.Interceptor
import coil3.request.ImageResult
import coil3.request.SuccessResult
import com.github.zenvonia.zhihu.AppUnderTest
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.platform.SettingsStore
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

/**
 * An answer's body through RenderMarkdown: the built-in renderer (its pictures from stubs/site_stub.py
 * through the app's image loader, and the image viewer it opens), and LorrevexMarkdownSurface as the
 * reading setting 使用 Lorrevex 排版 chooses it (its formulas, its image viewer).
 */
@RunWith(RobolectricTestRunner::class)
class RenderMarkdownTest {
    @get:Rule
    val composeRule = createComposeRule()

    /**
     * Every read returns the given default and every write is dropped, so each test renders with
     * default settings.
     */
    private val settings = object : SettingsStore {
        override fun getBoolean(key: String, default: Boolean) = default
        override fun getInt(key: String, default: Int) = default
        override fun putInt(key: String, value: Int) = Unit
        override fun getLong(key: String, default: Long) = default
        override fun getFloat(key: String, default: Float) = default
        override fun getString(key: String, default: String) = default
        override fun putFloat(key: String, value: Float) = Unit
        override fun putBoolean(key: String, value: Boolean) = Unit
        override fun putString(key: String, value: String) = Unit
        // The returned AutoCloseable does nothing, since no setting ever changes.
        override fun observeKeyChanges(onChange: (String) -> Unit) = AutoCloseable {}
    }

    private val navigator = object : Navigator {
        override fun onNavigate(destination: NavDestination) = Unit
        override fun onNavigateBack() = Unit
    }

    @Before
    fun startDependencies() {
        startKoin { modules(module { single<SettingsStore> { settings } }) }
    }

    @After
    fun stopDependencies() {
        // Drops any loader set through setUnsafe so the next test starts from the default.
        SingletonImageLoader.reset()
        stopKoin()
    }

    @Test
    fun rendersTheTextsOfAnAnswer() {
        val html = "<h2>小标题</h2><p>正文<a href=\"https://www.zhihu.com/question/1\">链接</a></p>" +
            "<ul><li>列表项</li></ul><blockquote>引用文字</blockquote>" +
            "<pre><code class=\"language-python\">print(1)</code></pre>" +
            "<table><tr><th>表头</th></tr><tr><td>单元格</td></tr></table>" +
            "<p>设<img src=\"https://www.zhihu.com/equation?tex=x\" alt=\"x^2\" eeimg=\"1\">为</p>" +
            "<p><img src=\"https://www.zhihu.com/equation?tex=x\" alt=\"\\alpha+y\" eeimg=\"1\"></p>"
        composeRule.setContent {
            CompositionLocalProvider(LocalNavigator provides navigator) {
                RenderMarkdown(html = html)
            }
        }
        // Substring matching is needed because texts merge within one node, as in "正文链接", the
        // paragraph joined with its link.
        listOf("小标题", "正文链接", "列表项", "引用文字", "print(1)", "表头", "单元格", "设x²为").forEach {
            composeRule.onNodeWithText(it, substring = true).assertExists()
        }
        // The display formula is prepared off the main thread and described for accessibility.
        composeRule.waitUntil(5_000) {
            // Waits up to 5 s; the description "α+y" is built from the alt "\alpha+y".
            composeRule.onAllNodesWithContentDescription("α+y").fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun rendersAnAnswerThroughTheSurface() {
        val html = "<p>中文段落，带有标点。「引号」与《书名》。</p>" +
            "<ul><li>列表项</li></ul><blockquote>引用文字</blockquote>" +
            "<pre><code class=\"language-python\">print(1)</code></pre>" +
            "<p>设<img src=\"https://www.zhihu.com/equation?tex=x\" alt=\"x^2\" eeimg=\"1\">为</p>" +
            "<figure><img src=\"https://pic.example/a.jpg\" data-rawwidth=\"100\" data-rawheight=\"50\">" +
            "<figcaption>图注</figcaption></figure>"
        composeRule.setContent {
            CompositionLocalProvider(LocalNavigator provides navigator) {
                RenderMarkdown(html = html, useLorrevexRenderer = true)
            }
        }
        // The surface keeps an inline formula's TeX source in the text; the built-in renderer
        // would show "x²".
        listOf("中文段落，带有标点。「引号」与《书名》。", "列表项", "引用文字", "print(1)", "设x^2为", "图注")
            .forEach { composeRule.onNodeWithText(it, substring = true).assertExists() }
    }

    @Test
    fun drawsInlineAndDisplayFormulasThroughLorrevexMath() {
        val html = "<p>设<img src=\"https://www.zhihu.com/equation?tex=x\" alt=\"x^2\" eeimg=\"1\">为正数</p>" +
            "<p><img src=\"https://www.zhihu.com/equation?tex=E\" alt=\"E=mc^2\" eeimg=\"1\"></p>"
        composeRule.setContent {
            CompositionLocalProvider(LocalNavigator provides navigator) {
                RenderMarkdown(html = html, useLorrevexRenderer = true)
            }
        }
        // LorrevexMath describes each formula it draws by its TeX source.
        listOf("x^2", "E=mc^2").forEach { tex ->
            val bounds = composeRule.onNodeWithContentDescription(tex, useUnmergedTree = true).getBoundsInRoot()
            // Non-zero width and height show that the formula was actually drawn, not just
            // described.
            assertTrue("$tex drawn at $bounds", bounds.right > bounds.left && bounds.bottom > bounds.top)
        }
    }

    @Test
    fun tappedImageOpensTheViewerWhichPagesAndCloses() {
        // Every image "loads" at once as a 200x100 bitmap, without the network.
        SingletonImageLoader.setUnsafe(
            ImageLoader.Builder(ApplicationProvider.getApplicationContext())
                .components {
                    // Any request succeeds at once with an in-memory 200x100 bitmap, so no image
                    // loading touches the network.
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
        val html = "<p>两张图：</p><p><img src=\"https://pic.example/a.jpg\" alt=\"甲图\"></p>" +
            "<p><img src=\"https://pic.example/b.jpg\" alt=\"乙图\"></p>"
        composeRule.setContent {
            CompositionLocalProvider(LocalNavigator provides navigator) {
                RenderMarkdown(html = html, useLorrevexRenderer = true)
            }
        }
        composeRule.onNodeWithContentDescription("甲图").performClick()
        // The viewer's counter reads current page and " / 2"; "1" present and "2" absent means it
        // opened on the first picture.
        composeRule.onNodeWithText(" / 2").assertExists()
        composeRule.onNodeWithText("1").assertExists()
        composeRule.onNodeWithText("2").assertDoesNotExist()

        // The viewer's page draws the image again; the swipe goes to that copy.
        composeRule.onAllNodesWithContentDescription("甲图")[1].performTouchInput { swipeLeft() }
        composeRule.waitForIdle()
        composeRule.onNodeWithText("2").assertExists()

        // Closing removes the counter, which shows the viewer is gone.
        composeRule.onNodeWithContentDescription("Close image viewer").performClick()
        composeRule.onNodeWithText(" / 2").assertDoesNotExist()
    }

    @Test
    fun answerPicturesLoadFromTheStandInAndOpenTheViewer() = SiteStub().use { site ->
        val store = runBlocking { site.signIn("alice", File.createTempFile("alice", ".json").apply { delete(); deleteOnExit() }) }
        val answer = runBlocking { store.client.httpClient().get("https://www.zhihu.com/api/v4/answers/701000002").bodyAsText() }
        // A factory for the app's loader, so pictures take the app's path to the stub.
        SingletonImageLoader.setUnsafe(AppUnderTest::imageLoader)
        composeRule.setContent {
            CompositionLocalProvider(LocalNavigator provides navigator) {
                // The answer's JSON content field holds the HTML that gets rendered.
                RenderMarkdown(html = Json.parseToJsonElement(answer).jsonObject["content"]!!.jsonPrimitive.content)
            }
        }
        // The stand-in's pictures are 160x90: the image node takes their height once one has loaded.
        val map = composeRule.onNodeWithContentDescription("地图")
        // Waits up to 10 s for a picture to arrive; until then the node has zero height.
        composeRule.waitUntil(10_000) { map.fetchSemanticsNode().size.height > 0 }
        assertEquals(90, map.fetchSemanticsNode().size.height)

        map.performClick()
        composeRule.onNodeWithText(" / 2").assertExists()
        // "2" right after opening means the map picture is the second of the answer's two
        // pictures.
        composeRule.onNodeWithText("2").assertExists()
        // The last root is the viewer's window; swiping right moves back to the first picture.
        composeRule.onAllNodes(isRoot()).onLast().performTouchInput { swipeRight() }
        composeRule.waitForIdle()
        composeRule.onNodeWithText("1").assertExists()
        // The store is closed only here, so a failed assertion leaves it open until the stub
        // stops.
        store.close()
    }
}
