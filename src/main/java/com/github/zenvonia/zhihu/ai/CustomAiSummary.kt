package com.github.zenvonia.zhihu.ai

import io.ktor.client.HttpClient
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.utils.io.readUTF8Line
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.Serializable

/** One server-sent event of a streamed chat completion; only the text delta is read. */
@Serializable
internal data class ChatCompletionChunk(val choices: List<ChatCompletionChunkChoice> = emptyList())

@Serializable
internal data class ChatCompletionChunkChoice(val delta: ChatCompletionDelta? = null)

@Serializable
internal data class ChatCompletionDelta(val content: String? = null)

/** The error body of an OpenAI-style endpoint. */
@Serializable
internal data class ChatCompletionError(val error: ChatCompletionErrorDetail? = null)

@Serializable
internal data class ChatCompletionErrorDetail(val message: String? = null)

/**
 * Sends systemPrompt and text to the configured endpoint as a streamed chat completion and emits
 * each piece of the reply as it arrives. A refused request throws with the endpoint's message.
 */
fun streamCustomAiCompletion(
    client: HttpClient,
    config: CustomAiConfig,
    systemPrompt: String,
    text: String,
): Flow<String> =
    flow {
        val request = ChatCompletionRequest(config.model, listOf(ChatMessage("system", systemPrompt), ChatMessage("user", text)))
        client.preparePost(config.endpoint) {
            contentType(ContentType.Application.Json)
            if (config.apiKey.isNotBlank()) bearerAuth(config.apiKey)
            setBody(customAiJson.encodeToString(ChatCompletionRequest.serializer(), request))
        }.execute { response ->
            if (!response.status.isSuccess()) {
                val body = response.bodyAsText()
                val message = runCatching { customAiJson.decodeFromString(ChatCompletionError.serializer(), body).error?.message }.getOrNull()
                error("${response.status.value} ${message ?: body.take(200)}")
            }
            val channel = response.bodyAsChannel()
            while (true) {
                val line = channel.readUTF8Line() ?: break
                if (!line.startsWith("data:")) continue
                val data = line.removePrefix("data:").trim()
                if (data == "[DONE]") break
                val piece = customAiJson.decodeFromString(ChatCompletionChunk.serializer(), data).choices.firstOrNull()?.delta?.content
                if (!piece.isNullOrEmpty()) emit(piece)
            }
        }
    }
