/*
 * Checks that an AIGC read is credited once, driving ArticleViewModel and AigcVoteService against
 * the site stub as Bob. Read progress is set first, and syncAigcReadEventIfEligible is called
 * before and after a real 15 s wait and then once more. A direct report of the same read then
 * shows how the server tallies a repeat.
 */
package com.github.zenvonia.zhihu.viewmodel

import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.data.AigcVoteFlagEvidenceRequest
import com.github.zenvonia.zhihu.data.AigcVoteReadEventRequest
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.platform.UserMessageSink
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Against stubs/site_stub.py, Bob reads an answer: it is reported for credit only once read for 15 s
 * over a quarter of it, and credited once.
 */
@RunWith(RobolectricTestRunner::class)
class AigcReadCreditStubTest {
    @Test
    fun aLongEnoughReadIsCreditedOnce() = runBlocking {
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            SiteStub().use { site ->
                val environment = ZhihuAccountApiEnvironment(site.signIn("bob", accountFile))
                val service = AigcVoteService(environment)
                val model = ArticleViewModel(Article(type = ArticleType.Answer, id = 701000001), null, NoMessages) {}
                model.load(environment)
                // 30 of 100 is 0.3 of the answer, past the quarter the read must cover.
                model.updateAigcReadProgress(30, 100)
                // The 15 s have not passed yet, so this call must not report the read.
                model.syncAigcReadEventIfEligible(service)
                // A real sleep: the test takes at least 15 s because the model measures wall-clock
                // reading time.
                Thread.sleep(15_000)
                model.syncAigcReadEventIfEligible(service)
                // The repeated sync checks that an already reported read is not sent or credited
                // twice.
                model.syncAigcReadEventIfEligible(service)

                // The same read again: already credited, so refused, and the tally stays at one.
                val again = AigcVoteReadEventRequest("answer", "701000001", AigcVoteFlagEvidenceRequest(20_000, 0.5, 1))
                val tally = service.reportReadEvents(listOf(again))!!
                // Order is credit, accepted, rejected: the one earlier credit stands, and the
                // repeated event is rejected rather than accepted.
                assertEquals(listOf(1, 0, 1), listOf(tally.credit, tally.acceptedEvents, tally.rejectedEvents))
            }
        } finally {
            accountFile.delete()
        }
    }

    private object NoMessages : UserMessageSink {
        override fun showShortMessage(message: String) = Unit

        override fun showLongMessage(message: String) = Unit
    }
}
