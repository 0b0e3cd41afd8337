package com.github.zenvonia.zhihu.account

import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.util.ZhihuApiErrorException
import com.github.zenvonia.zhihu.util.signZhihuFetchRequest
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.http.parameters
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.Closeable

internal const val ZHIHU_CAPTCHA_URL = "https://www.zhihu.com/api/v3/oauth/captcha?lang=cn"
internal const val ZHIHU_SMS_DIGITS_URL = "https://www.zhihu.com/api/v3/oauth/sign_in/digits"
internal const val ZHIHU_SIGN_IN_URL = "https://www.zhihu.com/api/v3/oauth/sign_in"

/**
 * One phone-number sign-in: the image captcha, the SMS code and the sign-in itself. It keeps its
 * own cookies (the captcha ticket) and is closed when the login screen goes away; the engine is
 * shared and stays open.
 */
class ZhihuPhoneLoginClient(engine: HttpClientEngine) : Closeable {
    private val httpClient = HttpClient(engine) {
        expectSuccess = false
        install(HttpCookies)
    }

    /**
     * A new captcha picture as base64 PNG, or null when the site asks for none.
     */
    suspend fun refreshCaptcha(): String? {
        val need = httpClient.get(ZHIHU_CAPTCHA_URL) { signZhihuFetchRequest(emptyMap()) }.loginBody("获取图形验证码失败")
        if (!ZhihuJson.decodeJson(CaptchaResponse.serializer(), need).showCaptcha) return null
        val image = httpClient.put(ZHIHU_CAPTCHA_URL) { signZhihuFetchRequest(emptyMap()) }.loginBody("获取图形验证码失败")
        return ZhihuJson.decodeJson(CaptchaResponse.serializer(), image).imgBase64
    }

    /**
     * Checks the text read off the captcha picture, then sends the SMS code to [phone].
     */
    suspend fun verifyCaptchaAndSend(phone: String, captcha: String) {
        val verified = httpClient.submitForm(ZHIHU_CAPTCHA_URL, parameters { append("input_text", captcha) })
            .loginBody("图形验证码错误")
        if (!ZhihuJson.decodeJson(CaptchaVerificationResponse.serializer(), verified).success) {
            throw ZhihuApiErrorException("图形验证码错误", false)
        }
        sendDigits(phone)
    }

    /**
     * Asks the site to send an SMS code to [phone].
     */
    suspend fun sendDigits(phone: String) {
        httpClient.submitForm(
            ZHIHU_SMS_DIGITS_URL,
            parameters {
                append("phone_no", fullPhoneNumber(phone))
                append("sms_type", "text")
            },
        ).loginBody("发送短信验证码失败")
    }

    /**
     * Signs in with the SMS code sent to [phone]; the token still has to be saved by the account store.
     */
    suspend fun signIn(phone: String, digits: String): ZhihuLoginToken {
        val body = httpClient.submitForm(
            ZHIHU_SIGN_IN_URL,
            parameters {
                append("grant_type", "phone_digits")
                append("username", fullPhoneNumber(phone))
                append("digits", digits)
            },
        ).loginBody("登录失败")
        return ZhihuJson.decodeJson(ZhihuLoginToken.serializer(), body)
    }

    override fun close() {
        httpClient.close()
    }
}

/** Mainland numbers may be typed without the country code. */
private fun fullPhoneNumber(phone: String): String = phone.trim().let { if (it.startsWith("+")) it else "+86$it" }

/**
 * The JSON body of a successful login call; otherwise the site's error message (or [fallback]) as
 * a [ZhihuApiErrorException].
 */
internal suspend fun HttpResponse.loginBody(fallback: String): JsonElement {
    val text = bodyAsText()
    val json = runCatching { Json.parseToJsonElement(text) }.getOrNull()
    if (!status.isSuccess() || json == null) {
        val message = runCatching {
            json!!.jsonObject["error"]!!.jsonObject["message"]!!.jsonPrimitive.content
        }.getOrNull()
        throw ZhihuApiErrorException(message ?: "$fallback（HTTP ${status.value}）", status.value == HttpStatusCode.Unauthorized.value)
    }
    return json
}
