/*
 * Posts one attachment to the summary endpoint and reads the reply as server-sent events. Each
 * frame becomes emitted text, an exception or the end of the stream. The request is built and
 * signed inside withAuthenticatedClient, which supplies the client and the cookies that
 * signZhihuFetchRequest puts into the headers.
 */
package com.github.zenvonia.zhihu.util

import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.utils.io.readUTF8Line
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

private const val ZHIDA_SUMMARY_URL = "https://www.zhihu.com/api/v4/zhida/summary"

private val zhidaJson = Json { ignoreUnknownKeys = true }

@Serializable
private data class ZhidaSummaryRequest(val attachments: List<ZhidaSummaryAttachment>)

/**
 * The site's built-in summary of the attached content, streamed: emits the text of each "message"
 * event until "done"; an "error" event throws with its message.
 */
fun ZhihuApiEnvironment.streamZhidaSummary(attachment: ZhidaSummaryAttachment): Flow<String> =
    flow {
        withAuthenticatedClient { client, cookies ->
            val request =
                HttpRequestBuilder().apply {
                    method = HttpMethod.Post
                    url(ZHIDA_SUMMARY_URL)
                    contentType(ContentType.Application.Json)
                    setBody(zhidaJson.encodeToString(ZhidaSummaryRequest.serializer(), ZhidaSummaryRequest(listOf(attachment))))
                    // Signing comes after url() because the signature covers the encoded path and
                    // query of the URL already set.
                    signZhihuFetchRequest(cookies)
                    method = HttpMethod.Post
                }
            // Execute with a block keeps the response open while the body channel is read line by
            // line. The loop ends at a null line or a done frame.
            HttpStatement(request, client).execute { response ->
                check(response.status.isSuccess()) { "总结请求失败：${response.status.value}" }
                val channel = response.bodyAsChannel()
                while (true) {
                    val line = channel.readUTF8Line() ?: break
                    // Only lines starting with data: carry frames; any other line is skipped. A
                    // data line that is not valid JSON makes decoding throw.
                    if (!line.startsWith("data:")) continue
                    val frame = zhidaJson.decodeFromString(ZhidaSummarySseEnvelope.serializer(), line.removePrefix("data:").trim())
                    when (frame.event) {
                        "message" -> (frame.data as? JsonObject)?.get("text")?.jsonPrimitive?.contentOrNull?.let { emit(it) }
                        "error" -> {
                            // An error frame's text comes from its top-level message, then its
                            // nested error message, then a fixed fallback. error() throws it to
                            // the flow's collector.
                            val data = zhidaJson.decodeFromJsonElement(ZhidaSummaryErrorData.serializer(), frame.data)
                            error(data.message ?: data.error?.message ?: "总结失败")
                        }
                        "done" -> break
                    }
                }
            }
        }
    }
