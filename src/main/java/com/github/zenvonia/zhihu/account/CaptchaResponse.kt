package com.github.zenvonia.zhihu.account

import kotlinx.serialization.Serializable

/**
 * 验证码响应数据
 */
@Serializable
internal data class CaptchaResponse(
    val showCaptcha: Boolean = false,
    val imgBase64: String? = null,
)
