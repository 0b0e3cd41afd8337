/*
 * Encodes strings unchanged, but on decoding treats the incoming string as HTML and returns only
 * its text content, so a field using this serializer holds plain text after deserialization.
 */
package com.github.zenvonia.zhihu.data

import com.fleeksoft.ksoup.Ksoup
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object HTMLDecoder: KSerializer<String> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("HTMLDecoder", PrimitiveKind.STRING)

    override fun serialize(
        encoder: Encoder,
        value: String
    ) {
        encoder.encodeString(value)
    }

    override fun deserialize(decoder: Decoder): String {
        val html = decoder.decodeString()
        val doc = Ksoup.parse(html)
        // Elements with the class invisible are removed before extracting text, so their content
        // never reaches the result.
        doc.select(".invisible").forEach { it.remove() }
        return doc.text()
    }
}
