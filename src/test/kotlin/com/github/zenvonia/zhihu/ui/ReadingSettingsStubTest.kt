/*
 * Sets the content font size slider to 150 through its semantics action in the account settings
 * and checks the stored value. It then opens an answer and reads, from the text layout, the font
 * size the reader used. The same check runs on a second launched MainActivity, so the size must
 * come from stored settings and not from the first activity's state. SettingsUi supplies the app
 * launch, the settings navigation and the node lookup helpers.
 */
package com.github.zenvonia.zhihu.ui

import android.app.Activity
import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest
import com.github.zenvonia.zhihu.MainActivity
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.platform.androidSettingsStore
import com.github.zenvonia.zhihu.ui.SettingsUi.nodes
import com.github.zenvonia.zhihu.ui.SettingsUi.openAccountSetting
import com.github.zenvonia.zhihu.ui.SettingsUi.settle
import com.github.zenvonia.zhihu.ui.SettingsUi.tagged
import com.github.zenvonia.zhihu.ui.SettingsUi.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * A font size of 150% set in the reading settings lays an answer's text out at 24sp in the reader,
 * and again after the app starts anew.
 */
@RunWith(RobolectricTestRunner::class)
class ReadingSettingsStubTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun fontSizeShowsInTheReaderAndSurvivesARestart() = SettingsUi.withApp(context) { activity ->
        openAccountSetting(activity, "reading")
        val slider = tagged(activity, "slider_contentFontSize")
        // SetProgress is invoked directly instead of dragging, which sets the exact value 150.
        checkNotNull(slider.config.getOrNull(SemanticsActions.SetProgress)?.action).invoke(150f)
        settle(activity)
        // The setting is stored as the integer 150 under contentFontSize; 0 is only the fallback
        // for a missing key.
        assertEquals(150, context.androidSettingsStore().getInt("contentFontSize", 0))

        val answer = Article(type = ArticleType.Answer, id = 701000001)
        activity.navigate(answer)
        settle(activity)
        // 24sp is 150% of 16sp, and the 0.01 tolerance absorbs float rounding.
        assertEquals(24f, answerFontSize(activity), 0.01f)

        // A fresh launch must read the setting from storage again.
        val restarted = AppUnderTest.launch(context) as MainActivity
        restarted.navigate(answer)
        settle(restarted)
        assertEquals(24f, answerFontSize(restarted), 0.01f)
    }

    /** The font size (sp) of the answer's text as the reader laid it out. */
    private fun answerFontSize(activity: Activity): Float {
        // Picks a leaf node that holds the answer text, so the layout belongs to that text and not
        // to a container.
        val node = nodes(activity).first { text(it).contains("先写一个小工具") && it.children.isEmpty() }
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list with the node's text layout.
        checkNotNull(node.config[SemanticsActions.GetTextLayoutResult].action).invoke(layouts)
        // single requires exactly one layout, and fontSize.value is the size in sp.
        return layouts.single().layoutInput.style.fontSize.value
    }
}
