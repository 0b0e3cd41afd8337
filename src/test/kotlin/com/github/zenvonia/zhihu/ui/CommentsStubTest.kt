/*
 * Tests Bob's view of the comments on answer 701000001 at two levels. The comment view models are
 * called directly inside withBob. The Compose screens run under inAppAsBob, which starts Koin with
 * the app's modules plus DefaultSettings and Bob's environment. The view-model tests check
 * ordering by score and by time, opening a reply thread, posting with an inserted sticker, and
 * deleting. The UI tests drive ArticleScreen and CommentScreenComponent by text, tag, content
 * description and custom accessibility action, polling with waitUntil because loads finish
 * asynchronously.
 */
package com.github.zenvonia.zhihu.ui

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.androidZhihuModules
import com.github.zenvonia.zhihu.markdown.LocalSegmentCommentSheet
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.navigation.CommentHolder
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.reading.ReadingCommentOrder
import com.github.zenvonia.zhihu.viewmodel.ArticleViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.comment.ChildCommentViewModel
import com.github.zenvonia.zhihu.viewmodel.comment.RootCommentViewModel
import com.github.zenvonia.zhihu.viewmodel.comment.fetchCommentStickers
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Against stubs/site_stub.py, Bob reads the comments of Alice's answer 701000001 (seeded with
 * three root comments, two replies to Dave's, one on a paragraph).
 */
@RunWith(RobolectricTestRunner::class)
class CommentsStubTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val answer = Article(type = ArticleType.Answer, id = 701000001)

    /**
     * Signs Bob in on a fresh SiteStub and hands the block his environment. The store is closed
     * only when the block returns normally, while use closes the site and finally deletes the
     * account file in every case.
     */
    private fun withBob(block: suspend (ZhihuAccountApiEnvironment) -> Unit) = runBlocking {
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            SiteStub().use { site ->
                val store = site.signIn("bob", accountFile)
                block(ZhihuAccountApiEnvironment(store))
                store.close()
            }
        } finally {
            accountFile.delete()
        }
    }

    @Test
    fun readsCommentsInBothOrdersAndOpensReplies() = withBob { environment ->
        val byScore = RootCommentViewModel(answer, ReadingCommentOrder.Score).apply { loadMore(environment) }
        // By score the three root comments come in one order, and by time the same three come in
        // the reverse order here.
        assertEquals(listOf("1001000001", "1001000002", "1001000005"), byScore.allData.map { it.id })
        val byTime = RootCommentViewModel(answer, ReadingCommentOrder.Time).apply { loadMore(environment) }
        assertEquals(listOf("1001000005", "1001000002", "1001000001"), byTime.allData.map { it.id })

        // Dave's comment opens its thread: the replies, oldest first.
        val thread = byScore.createCommentItem(byScore.allData[1], answer).clickTarget as CommentHolder
        val replies = ChildCommentViewModel(thread).apply { loadMore(environment) }
        assertEquals(listOf("Kotlin。", "好的[捂脸]"), replies.allData.map { it.content })
        // The second reply answers Alice, so its replyToAuthor is set.
        assertEquals("Alice", replies.allData[1].replyToAuthor?.name)
    }

    @Test
    fun postsReplyWithEmojiThenDeletesOnlyOwnComment() = withBob { environment ->
        val thread = CommentHolder("1001000002", answer)
        val replies = ChildCommentViewModel(thread)
        // A whitespace-only reply is refused: submitComment returns false.
        assertFalse(replies.submitComment(environment, "  ", "1001000003"))

        // Typing, then choosing the first sticker inserts its placeholder at the cursor.
        val field = mutableStateOf(TextFieldValue("同意", TextRange(2)))
        val sticker = environment.fetchCommentStickers().first()
        // Invoking the built action edits field in place, and the next assertion reads that edit.
        EmojiInsertAction(CommentEmoji(sticker.placeholder, "emoji_${sticker.id}"), {}, field)()
        assertEquals("同意[赞同]", field.value.text)
        assertTrue(replies.submitComment(environment, field.value.text, "1001000003"))

        replies.loadMore(environment)
        val mine = replies.allData.single { it.content == "同意[赞同]" }
        assertTrue(mine.canDelete)
        // Deleting Bob's own reply succeeds and deleting Alice's returns false. A fresh model then
        // lists only the two seeded replies.
        assertTrue(replies.deleteComment(environment, replies.createCommentItem(mine, thread)))
        val alices = replies.allData.first { it.author?.name == "Alice" }
        assertFalse(replies.deleteComment(environment, replies.createCommentItem(alices, thread)))
        val reloaded = ChildCommentViewModel(thread).apply { loadMore(environment) }
        assertEquals(listOf("1001000003", "1001000004"), reloaded.allData.map { it.id })
    }

    /** In the reader, the comment button opens the answer's comments; a marked paragraph opens its own. */
    @Test
    fun readerOpensCommentsAndParagraphComments() = inAppAsBob {
        // Built with NoMessages, so any messages it reports are dropped.
        val model = ArticleViewModel(answer, null, NoMessages, {})
        // NoNavigation swallows navigation calls, and the comment sheet local renders
        // CommentScreenComponent, so opening comments stays within this composition.
        composeRule.setContent {
            CompositionLocalProvider(
                LocalNavigator provides NoNavigation,
                // As the app shell (ZhihuMain) provides it.
                LocalSegmentCommentSheet provides { show, onDismiss, holder -> CommentScreenComponent(show, onDismiss, holder) },
            ) { ArticleScreen(answer, model) }
        }
        // Waiting for the answer's text first means the article has loaded before the comment
        // button is pressed.
        composeRule.waitUntilExists("先写一个小工具", substring = true)
        composeRule.onNodeWithContentDescription("评论").performClick()
        composeRule.waitUntilExists("好主意", substring = true)
        // Dave's thread shows a link to its two replies, matching the view-model test above.
        composeRule.onNodeWithText("查看全部 2 条回复").assertExists()
        composeRule.onNodeWithText("按时间").performClick()
        composeRule.waitUntilExists("小工具也要写测试")
        // A comment posted under 按热度 shows under 按时间, read again.
        composeRule.onNodeWithText("按热度").performClick()
        composeRule.onNodeWithTag("comment_input").performTextInput("新评论")
        composeRule.onNodeWithTag("comment_send").performClick()
        // The test takes the input going empty as the send having finished, before it switches the
        // order.
        composeRule.waitUntil(5_000) {
            composeRule.onNodeWithTag("comment_input").fetchSemanticsNode().config[SemanticsProperties.EditableText].text.isEmpty()
        }
        composeRule.onNodeWithText("按时间").performClick()
        composeRule.waitUntilExists("新评论")
        // Back closes the comment sheet, and the wait checks that its text 好主意 is gone before the
        // paragraph is tried.
        Espresso.pressBack()
        composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText("好主意", substring = true).fetchSemanticsNodes().isEmpty() }

        // The commented segment is marked once the answer's segment infos are read; it is
        // opened through its accessibility action, as a tap on it does.
        val label = "打开划线片段：先写一个小工具"
        // Matches any node carrying a custom accessibility action with exactly this label.
        val segment = SemanticsMatcher("a commented segment") { node ->
            node.config.getOrNull(SemanticsActions.CustomActions)?.any { it.label == label } == true
        }
        // Allows up to ten seconds for the segment infos to arrive and the paragraph to get its
        // action.
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(segment).fetchSemanticsNodes().isNotEmpty() }
        val open = composeRule.onNode(segment).fetchSemanticsNode().config[SemanticsActions.CustomActions].single { it.label == label }
        // Invoked on the UI thread, as a real tap's handler would be.
        composeRule.runOnUiThread { open.action() }
        composeRule.waitUntilExists("查看评论")
        composeRule.onNodeWithText("查看评论").performClick()
        composeRule.waitUntilExists("小工具也要写测试")
        // Only the paragraph's own comments show: the answer-level comment 好主意 is absent from this
        // sheet.
        assertTrue(composeRule.onAllNodesWithText("好主意", substring = true).fetchSemanticsNodes().isEmpty())
    }

    /** On a tall screen a page of three leaves the list's end in view: the sheet still reads on to the last page. */
    @Test
    @Config(qualifiers = "w400dp-h800dp")
    fun tallSheetListsEveryRootCommentInBothOrders() {
        // Three more root comments on the answer: six, over two of the stand-in's pages.
        val seed = JSONObject(File("stubs/seed.json").readText())
        // Adds ids 1001000101 to 1001000103 by carol, each with a created value one above the
        // last, so 1001000103 is the newest.
        for (i in 1..3) {
            seed.getJSONArray("comments").put(
                JSONObject(mapOf("id" to 1001000100L + i, "resource" to JSONArray(listOf("answer", 701000001)), "author" to "carol", "content" to "补充$i", "created" to 1760020000L + i)),
            )
        }
        val seedFile = File.createTempFile("seed", ".json").apply { writeText(seed.toString()) }
        try {
            inAppAsBob(seedFile) {
                composeRule.setContent { CommentScreenComponent(true, {}, answer) }
                // IndexForKey on the list gives -1 for a key with no item, so listed turns true
                // once that comment's key has been placed in the list.
                fun listed(id: String) = composeRule.onNodeWithTag("comment_list").fetchSemanticsNode().config[SemanticsProperties.IndexForKey](id) >= 0
                // The last of 按热度 is the newest unliked comment, the last of 按时间 the oldest.
                composeRule.waitUntil(10_000) { listed("1001000101") }
                composeRule.onNodeWithText("按时间").performClick()
                composeRule.waitUntil(10_000) { listed("1001000001") }
            }
        } finally {
            seedFile.delete()
        }
    }

    /** The app's modules, with default settings and Bob's environment on the stand-in (on [seed], if given). */
    private fun inAppAsBob(seed: File? = null, block: () -> Unit) {
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        SiteStub(seed).use { site ->
            val store = runBlocking { site.signIn("bob", accountFile) }
            val application: Application = ApplicationProvider.getApplicationContext()
            startKoin {
                androidContext(application)
                modules(
                    androidZhihuModules(application) + module {
                        single<SettingsStore> { DefaultSettings }
                        single<ZhihuApiEnvironment> { ZhihuAccountApiEnvironment(store) }
                    },
                )
            }
            try {
                block()
                // Closed only after block returns normally; stopKoin still runs if it throws.
                store.close()
            } finally {
                stopKoin()
                accountFile.delete()
            }
        }
    }

    /**
     * Polls for up to ten seconds until at least one node has the text, matched whole or as a
     * substring.
     */
    private fun ComposeContentTestRule.waitUntilExists(text: String, substring: Boolean = false) =
        waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Every read returns the caller's default and every write is dropped, so settings stay at
     * their defaults throughout; observers get a closeable that does nothing.
     */
    private object DefaultSettings : SettingsStore {
        override fun getBoolean(key: String, default: Boolean) = default
        override fun getInt(key: String, default: Int) = default
        override fun getLong(key: String, default: Long) = default
        override fun getFloat(key: String, default: Float) = default
        override fun getString(key: String, default: String) = default
        override fun putInt(key: String, value: Int) = Unit
        override fun putFloat(key: String, value: Float) = Unit
        override fun putBoolean(key: String, value: Boolean) = Unit
        override fun putString(key: String, value: String) = Unit
        override fun observeKeyChanges(onChange: (String) -> Unit) = AutoCloseable {}
    }

    private object NoNavigation : Navigator {
        override fun onNavigate(destination: NavDestination) = Unit
        override fun onNavigateBack() = Unit
    }

    private object NoMessages : UserMessageSink {
        override fun showShortMessage(message: String) = Unit
        override fun showLongMessage(message: String) = Unit
    }
}
