/*
 * Runs without UI. It checks the topic query parsed from the draft text and looks up topic
 * suggestions for it. It then publishes a pin with one image and that topic, and reads it back
 * through PeoplePinsViewModel and TopicViewModel. The returned pin id ties the steps together: it
 * must be the first of Bob's pins and appear as pin:<id> in the topic feed. The picture is fetched
 * from the URL in the pin's content and compared byte for byte with the upload.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountApiEnvironment
import com.github.zenvonia.zhihu.editor.PickedImage
import com.github.zenvonia.zhihu.editor.suggestPinTopics
import com.github.zenvonia.zhihu.navigation.Person
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Against stubs/site_stub.py, Bob writes a pin: "#读" suggests the topic 读书, the pin goes out with
 * a picture and that topic, and then shows among his pins and in the topic's feed, its picture
 * served from the uploaded bytes.
 */
@RunWith(RobolectricTestRunner::class)
class WritePinStubTest {
    @Test
    fun publishedPinWithImageAndTopicShowsOnPinsAndTopic() = runBlocking {
        val site = SiteStub()
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        try {
            val store = site.signIn("bob", accountFile)
            val environment = ZhihuAccountApiEnvironment(store)
            val query = activePinTopicQuery("好书 #读", 5)
            // "好书 #读" has five characters with '#' at index 3; with the cursor at 5 the query runs
            // from 3 to 5 and its text is "读".
            assertEquals(ActivePinTopicQuery(3, 5, "读"), query)
            // single throws unless exactly one topic is suggested, so a second match fails the
            // test here.
            val topic = environment.suggestPinTopics(query!!.query, "好书 #读").single()
            assertEquals(19551147L, topic.topicId)

            // 64 bytes holding 0 to 63, a pattern in which any truncated or altered upload shows
            // up in assertArrayEquals.
            val bytes = ByteArray(64) { it.toByte() }
            val id = environment.publishPinWithImages("#读书# 好书", listOf(PickedImage(bytes, "image/png", "a.png")), listOf(topic.topicId))

            val pins = PeoplePinsViewModel(Person("", "bob"))
            pins.loadMore(environment)
            val pin = pins.allData.first()
            assertEquals(id, pin.id)
            // single throws unless exactly one content element has type "image", so the pin must
            // carry exactly one picture.
            val image = pin.content.map { it as JsonObject }.single { it["type"]!!.jsonPrimitive.content == "image" }
            val served = environment.httpClient().get(image["url"]!!.jsonPrimitive.content).readRawBytes()
            assertArrayEquals(bytes, served)

            val topicPage = TopicViewModel("19551147")
            topicPage.loadMore(environment)
            assertTrue("pin:$id" in topicPage.feed.map { it.stableKey })
            store.close()
        } finally {
            site.close()
            accountFile.delete()
        }
    }
}
