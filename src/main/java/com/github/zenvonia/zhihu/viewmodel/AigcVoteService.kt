package com.github.zenvonia.zhihu.viewmodel

import com.github.zenvonia.zhihu.data.AigcVoteReadEventRequest
import com.github.zenvonia.zhihu.data.AigcVoteReadEventsRequest
import com.github.zenvonia.zhihu.data.AigcVoteReadEventsResponse
import com.github.zenvonia.zhihu.data.ZhihuJson
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.util.UUID

const val AIGC_VOTE_READ_EVENTS_URL = "https://www.zhihu.com/api/v4/aigc/vote/read_events"

/**
 * Reports read answers and articles to the site, which credits each eligible read once; one
 * client id for the whole run of the app.
 */
class AigcVoteService(private val environment: ZhihuApiEnvironment) {
    private val clientId = UUID.randomUUID().toString()

    /** The site's tally after these events, or null when it refused them. */
    suspend fun reportReadEvents(events: List<AigcVoteReadEventRequest>): AigcVoteReadEventsResponse? {
        val response = environment.postSigned(AIGC_VOTE_READ_EVENTS_URL) {
            contentType(ContentType.Application.Json)
            setBody(ZhihuJson.json.encodeToString(AigcVoteReadEventsRequest.serializer(), AigcVoteReadEventsRequest(clientId, events)))
        }
        if (!response.status.isSuccess()) return null
        return ZhihuJson.json.decodeFromString(AigcVoteReadEventsResponse.serializer(), response.bodyAsText())
    }
}
