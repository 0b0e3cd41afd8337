package com.github.zenvonia.zhihu.markdown

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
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

@RunWith(RobolectricTestRunner::class)
class RenderMarkdownTest {
    @get:Rule
    val composeRule = createComposeRule()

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
        listOf("小标题", "正文链接", "列表项", "引用文字", "print(1)", "表头", "单元格", "设x²为").forEach {
            composeRule.onNodeWithText(it, substring = true).assertExists()
        }
        // The display formula is prepared off the main thread and described for accessibility.
        composeRule.waitUntil(5_000) {
            composeRule.onAllNodesWithContentDescription("α+y").fetchSemanticsNodes().isNotEmpty()
        }
    }
}
