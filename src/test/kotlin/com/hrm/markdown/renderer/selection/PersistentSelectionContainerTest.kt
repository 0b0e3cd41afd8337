/*
 * Checks that selectable Markdown lets a mouse double-click select a word and Ctrl+C copy it. It
 * renders two paragraphs, double-clicks the second, sends the key chord to the same node, waits
 * for idle and reads the Robolectric clipboard.
 */
package com.hrm.markdown.renderer.selection

import android.content.ClipboardManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.withKeyDown
import com.github.zenvonia.zhihu.markdown.markdownToMdAst
import com.hrm.markdown.renderer.Markdown
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PersistentSelectionContainerTest {
    @get:Rule
    val composeRule = createComposeRule()

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun doubleClickSelectsAWordThatCtrlCCopies() {
        composeRule.setContent {
            // Two paragraphs make sure the copy holds only the clicked word, not the whole
            // document.
            Markdown(document = markdownToMdAst("first paragraph\n\nsecond"), selectable = true)
        }
        val second = composeRule.onNodeWithText("second")
        second.performMouseInput { doubleClick() }
        // The chord goes to the same node so the container that holds the selection receives it.
        second.performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.C) } }
        // Compose must settle before the clipboard is read, or the copy may not have happened yet.
        composeRule.waitForIdle()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        // Only the double-clicked word is expected, with no text from the first paragraph.
        assertEquals("second", clipboard.primaryClip?.getItemAt(0)?.text?.toString())
    }
}
