package com.github.zenvonia.zhihu.account

import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.util.ZhihuApiErrorException
import com.github.zenvonia.zhihu.util.signZhihuFetchRequest
import io.ktor.client.request.get
import io.ktor.client.request.post
import kotlinx.coroutines.delay
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal const val ZHIHU_QR_LOGIN_URL = "https://www.zhihu.com/api/v3/account/api/login/qrcode"

/** What the official app scans to sign this device in. */
internal const val QR_LOGIN_LINK_PREFIX = "https://www.zhihu.com/account/scan/login/"

/**
 * A pending QR login: [link] goes into the picture, [token] is polled.
 */
@Serializable
data class ZhihuQrLoginCode(
    val token: String,
    val link: String,
)

/**
 * Shows a new QR login code through [onCode] and polls it every [pollMillis] until a signed-in
 * client confirms it, then signs [accountStore] in with the token the site hands out. False when
 * the store refuses the token; the site's message is thrown when the code expires.
 */
suspend fun awaitQrLogin(
    accountStore: ZhihuAccountStore,
    onCode: (ZhihuQrLoginCode) -> Unit,
    pollMillis: Long = 2_000,
): Boolean {
    val client = accountStore.client.httpClient()
    val code = ZhihuJson.decodeJson(
        ZhihuQrLoginCode.serializer(),
        client.post(ZHIHU_QR_LOGIN_URL) { signZhihuFetchRequest(emptyMap()) }.loginBody("获取登录二维码失败"),
    )
    onCode(code)
    while (true) {
        delay(pollMillis)
        val info = client.get("$ZHIHU_QR_LOGIN_URL/${code.token}/scan_info") { signZhihuFetchRequest(emptyMap()) }
            .loginBody("二维码已失效")
        if (info.jsonObject["status"]?.jsonPrimitive?.int == 1) {
            return accountStore.login(ZhihuJson.decodeJson(ZhihuLoginToken.serializer(), info))
        }
    }
}

/**
 * Confirms, as the current account of [accountStore], the login that a scanned [link] (starting
 * with the QR login prefix) stands for.
 */
suspend fun confirmQrLogin(accountStore: ZhihuAccountStore, link: String) {
    if (!link.startsWith(QR_LOGIN_LINK_PREFIX)) throw ZhihuApiErrorException("不是知乎登录二维码", false)
    val token = link.removePrefix(QR_LOGIN_LINK_PREFIX).substringBefore('?').substringBefore('/')
    accountStore.client.httpClient().post("$ZHIHU_QR_LOGIN_URL/$token/confirm") {
        signZhihuFetchRequest(accountStore.session.cookies)
    }.loginBody("确认登录失败")
}
