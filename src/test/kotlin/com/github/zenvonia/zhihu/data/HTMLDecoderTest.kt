/*
 * Tests HTMLDecoder: decoding strips tags and invisible spans and unescapes entities, while
 * encoding writes the text unchanged.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class HTMLDecoderTest {
    @Test
    fun decodesEntitiesAndDropsInvisibleElements() {
        val json = "\"<p>a &amp; b<span class=\\\"invisible\\\">https://</span> &lt;c&gt;</p>\""
        assertEquals("a & b <c>", Json.decodeFromString(HTMLDecoder, json))
    }

    @Test
    fun encodesTheTextAsItIs() {
        assertEquals("\"<b>x</b>\"", Json.encodeToString(HTMLDecoder, "<b>x</b>"))
    }
}
