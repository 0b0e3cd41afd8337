/*
 * Holds one comment permission string under the JSON key comment_permission, and falls back to
 * "all" when the key is absent.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublishCommentsPermission(
    @SerialName("comment_permission")
    val commentPermission: String = "all",
)
