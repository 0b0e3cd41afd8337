/*
 * Serializable holder for one flag, read from and written to the JSON key can_reward, false unless
 * given.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublishAppreciate(@SerialName("can_reward") val canReward: Boolean = false)
