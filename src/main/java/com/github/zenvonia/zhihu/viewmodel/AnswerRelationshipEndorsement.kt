package com.github.zenvonia.zhihu.viewmodel

import kotlinx.serialization.Serializable

/**
 * The relationship endpoint's line about who endorsed an answer, such as "Alice 赞同了该回答".
 */
@Serializable
data class AnswerRelationshipEndorsement(
    val text: String = "",
)
