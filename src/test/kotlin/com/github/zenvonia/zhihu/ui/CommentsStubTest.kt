package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.markdown.htmlToMdAst
import com.github.zenvonia.zhihu.markdown.markCommentSegments
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.navigation.CommentHolder
import com.github.zenvonia.zhihu.navigation.SegmentCommentHolder
import com.github.zenvonia.zhihu.reading.ReadingCommentOrder
import com.github.zenvonia.zhihu.viewmodel.comment.ChildCommentViewModel
import com.github.zenvonia.zhihu.viewmodel.comment.RootCommentViewModel
import com.github.zenvonia.zhihu.viewmodel.comment.fetchCommentStickers
import com.github.zenvonia.zhihu.viewmodel.comment.fetchSegmentInfos
import com.hrm.markdown.parser.ast.Node
import com.hrm.markdown.parser.ast.SegmentHighlight
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Against stubs/site_stub.py, Bob reads the comments of Alice's answer 701000001 (seeded with
 * three root comments, two replies to Dave's, one on a paragraph).
 */
@RunWith(RobolectricTestRunner::class)
class CommentsStubTest {
    private val answer = Article(type = ArticleType.Answer, id = 701000001)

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
        assertEquals(listOf("1001000001", "1001000002", "1001000005"), byScore.allData.map { it.id })
        val byTime = RootCommentViewModel(answer, ReadingCommentOrder.Time).apply { loadMore(environment) }
        assertEquals(listOf("1001000005", "1001000002", "1001000001"), byTime.allData.map { it.id })

        // Dave's comment opens its thread: the replies, oldest first.
        val thread = byScore.createCommentItem(byScore.allData[1], answer).clickTarget as CommentHolder
        val replies = ChildCommentViewModel(thread).apply { loadMore(environment) }
        assertEquals(listOf("Kotlin。", "好的[捂脸]"), replies.allData.map { it.content })
        assertEquals("Alice", replies.allData[1].replyToAuthor?.name)
    }

    @Test
    fun postsReplyWithEmojiThenDeletesOnlyOwnComment() = withBob { environment ->
        val thread = CommentHolder("1001000002", answer)
        val replies = ChildCommentViewModel(thread)
        assertFalse(replies.submitComment(environment, "  ", "1001000003"))

        // Typing, then choosing the first sticker inserts its placeholder at the cursor.
        val field = mutableStateOf(TextFieldValue("同意", TextRange(2)))
        val sticker = environment.fetchCommentStickers().first()
        EmojiInsertAction(CommentEmoji(sticker.placeholder, "emoji_${sticker.id}"), {}, field)()
        assertEquals("同意[赞同]", field.value.text)
        assertTrue(replies.submitComment(environment, field.value.text, "1001000003"))

        replies.loadMore(environment)
        val mine = replies.allData.single { it.content == "同意[赞同]" }
        assertTrue(mine.canDelete)
        assertTrue(replies.deleteComment(environment, replies.createCommentItem(mine, thread)))
        val alices = replies.allData.first { it.author?.name == "Alice" }
        assertFalse(replies.deleteComment(environment, replies.createCommentItem(alices, thread)))
        val reloaded = ChildCommentViewModel(thread).apply { loadMore(environment) }
        assertEquals(listOf("1001000003", "1001000004"), reloaded.allData.map { it.id })
    }

    @Test
    fun paragraphCommentsOpenFromTheAnswer() = withBob { environment ->
        val html = "<p data-pid=\"p701a\">先写一个小工具。</p>"
        val marked = markCommentSegments(html, "answer", "701000001", environment.fetchSegmentInfos(answer))
        val highlight = htmlToMdAst(marked).descendants().filterIsInstance<SegmentHighlight>().single()
        assertEquals("先写一个小工具", highlight.text)

        val holder = with(highlight.attributes) {
            SegmentCommentHolder(
                getValue("contentId"), getValue("contentType"), getValue("segmentId"), highlight.text,
                getValue("paragraphId"), getValue("startOffset").toInt(), getValue("endOffset").toInt(),
            )
        }
        val comments = RootCommentViewModel(holder, ReadingCommentOrder.Score).apply { loadMore(environment) }
        assertEquals(listOf("小工具也要写测试"), comments.allData.map { it.content })
    }

    private fun Node.descendants(): List<Node> =
        listOf(this) + ((this as? com.hrm.markdown.parser.ast.ContainerNode)?.children?.flatMap { it.descendants() } ?: emptyList())
}
