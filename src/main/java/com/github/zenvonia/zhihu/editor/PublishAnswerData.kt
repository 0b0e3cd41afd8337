package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The answer in a publish request: the question it answers, its HTML and its settings.
 */
@Serializable
data class PublishAnswerData(
    @SerialName("question_id") val questionId: String,
    val hybrid: PublishHybrid,
    val commentsPermission: PublishCommentsPermission = PublishCommentsPermission(),
    val reprint: PublishReprint = PublishReprint(),
    val appreciate: PublishAppreciate = PublishAppreciate(),
    val commercialReportInfo: PublishCommercialReportInfo = PublishCommercialReportInfo(),
    val contentsTables: PublishContentsTables = PublishContentsTables(tableOfContentsEnabled = false),
    val draft: PublishSwitch = PublishSwitch(),
)
