package com.github.zenvonia.zhihu.viewmodel

import com.github.zenvonia.zhihu.account.ZHIHU_SITE_URL_PROPERTY
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.account.ZhihuAccountRepository
import com.github.zenvonia.zhihu.account.ZhihuAccountStore
import com.github.zenvonia.zhihu.account.ZhihuLoginToken
import com.github.zenvonia.zhihu.account.createAccountHttpClientEngine
import com.github.zenvonia.zhihu.data.VoteUpState
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.ui.article.articleActionText
import com.github.zenvonia.zhihu.util.AtomicTextFile
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.runBlocking
import kotlinx.io.files.Path
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.ServerSocket
import java.net.Socket

/**
 * Against stubs/site_stub.py, signed in as Alice: an answer loads with its author, badge, counts
 * and endorsement; a vote up shows after reopening; the question's answers come in order; an
 * answer added to a new collection is listed in it.
 */
@RunWith(RobolectricTestRunner::class)
class ArticleViewModelStubTest {
    @Test
    fun answerLoadsVotesAndKnowsItsNeighbours() = withAliceOnStub { environment ->
        val article = Article(type = ArticleType.Answer, id = 701000004)
        val switchState = ArticleAnswerSwitchState()
        val model = ArticleViewModel(article, null, NoMessages, {})
        model.load(environment, switchState)
        assertEquals("如何开始学写代码？", model.title)
        assertEquals(601000001L, model.questionId)
        assertEquals("Carol", model.authorName)
        assertEquals(1, model.voteUpCount)
        assertEquals("Bob 赞同了该回答", model.votersSocialText)

        // The question's answers are listed oldest first: 701000001, 701000004, 701000005.
        val navigator = switchState.navigator as QuestionAnswerNavigator
        assertEquals(701000005L, navigator.nextAnswer?.id)
        assertEquals(701000001L, navigator.previousAnswer?.id)
        navigator.prefetchPrevious(701000001)
        assertNull(navigator.previousAnswer)

        model.vote(environment, VoteUpState.Up)
        assertEquals(2, model.voteUpCount)
        val reopened = ArticleViewModel(article, null, NoMessages, {})
        reopened.load(environment)
        assertEquals(2, reopened.voteUpCount)
        assertEquals(VoteUpState.Up, reopened.voteUpState)
        val badged = ArticleViewModel(Article(type = ArticleType.Answer, id = 701000001), null, NoMessages, {})
        badged.load(environment)
        assertEquals("编程话题下的优秀答主", badged.authorBadge)
    }

    @Test
    fun answerGoesIntoANewCollectionAndIsShared() = withAliceOnStub { environment ->
        val article = Article(type = ArticleType.Answer, id = 701000001)
        val model = ArticleViewModel(article, null, NoMessages, {})
        model.load(environment)
        assertEquals(listOf("好回答"), model.collections.map { it.title })
        assertFalse(model.isFavorited)

        model.createNewCollection(environment, "新收藏", "", false)
        val created = model.collections.single { it.title == "新收藏" }
        model.toggleCollection(environment, created.id, add = true)
        assertTrue(model.collections.single { it.id == created.id }.isFavorited)
        assertTrue(model.isFavorited)

        val shareText = articleActionText(article, model.questionId, model.title, model.authorName)
        assertTrue(shareText.startsWith("https://www.zhihu.com/question/601000001/answer/701000001"))
    }

    /**
     * Starts stubs/site_stub.py on the seed plus two later answers to 601000001 (Carol's, voted up by
     * Bob, and Dave's), signs Alice in and runs block with her environment.
     */
    private fun withAliceOnStub(block: suspend (ZhihuApiEnvironment) -> Unit) = runBlocking {
        val seed = File.createTempFile("seed", ".json")
        seed.writeText(
            File("stubs/seed.json").readText().replace(
                "\"answers\": [",
                """"answers": [
                {"id": 701000004, "question": 601000001, "author": "carol", "content": "<p>从改一个现成的脚本开始。</p>", "created": 1760020000, "votes": {"bob": 1}},
                {"id": 701000005, "question": 601000001, "author": "dave", "content": "<p>跟着一本入门书做完所有练习。</p>", "created": 1760030000},""",
            ),
        )
        val port = ServerSocket(0).use { it.localPort }
        val stub = ProcessBuilder("python3", "stubs/site_stub.py", "--port", "$port", "--seed", seed.path)
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .start()
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            waitForPort(port)
            System.setProperty(ZHIHU_SITE_URL_PROPERTY, "http://127.0.0.1:$port")
            val store = ZhihuAccountStore(
                ZhihuAccountRepository(AtomicTextFile(Path(accountFile.path))),
                createAccountHttpClientEngine(),
            )
            val signIn = store.client.httpClient().post("https://www.zhihu.com/api/v3/oauth/sign_in") {
                contentType(ContentType.Application.Json)
                setBody("""{"username": "alice", "password": "alice-pass"}""")
            }
            val token = ZhihuJson.decodeJson(ZhihuLoginToken.serializer(), Json.parseToJsonElement(signIn.bodyAsText()))
            assertTrue(store.login(mapOf("z_c0" to token.accessToken)))
            block(ZhihuAccountApiEnvironment(store))
            store.close()
        } finally {
            System.clearProperty(ZHIHU_SITE_URL_PROPERTY)
            stub.destroy()
            accountFile.delete()
            seed.delete()
        }
    }

    private object NoMessages : UserMessageSink {
        override fun showShortMessage(message: String) = Unit

        override fun showLongMessage(message: String) = Unit
    }

    private fun waitForPort(port: Int) {
        repeat(100) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
            Thread.sleep(100)
        }
        error("site stub did not start on port $port")
    }
}
