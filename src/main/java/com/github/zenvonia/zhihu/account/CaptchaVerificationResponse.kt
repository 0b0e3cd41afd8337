/*
 * Serializable captcha verification result; success is false when the field is absent.
 */
package com.github.zenvonia.zhihu.account

import kotlinx.serialization.Serializable

@Serializable
internal data class CaptchaVerificationResponse(
    val success: Boolean = false,
)
