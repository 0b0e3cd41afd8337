package com.github.zenvonia.zhihu.markdown

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.platform.SettingsStore
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

/** An answer's body drawn through LorrevexMarkdownSurface when the reading setting chooses it. */
@RunWith(RobolectricTestRunner::class)
class LorrevexRendererTest {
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
    }

    @After
    fun stopDependencies() {
        stopKoin()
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
                RenderMarkdown(
                    html = html,
                    useLorrevexRenderer = settings.getBoolean("useLorrevexRenderer", false),
                )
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
            assertTrue("$tex drawn at $bounds", bounds.right > bounds.left && bounds.bottom > bounds.top)
        }
    }
}
