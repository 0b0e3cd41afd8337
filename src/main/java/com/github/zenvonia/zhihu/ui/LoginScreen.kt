/*
 * Switches among three sign-in panes by a saved tab index, handing each the onLoggedIn callback to
 * call on success. The QR pane runs awaitQrLogin inside an effect keyed on an attempt counter:
 * each code the call reports is drawn as an image, and a true result signs in. A false result or
 * an exception becomes an error message with a button that bumps the counter, starting a new
 * attempt with cleared state.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.account.ZhihuAccountStore
import com.github.zenvonia.zhihu.account.ZhihuQrLoginCode
import com.github.zenvonia.zhihu.account.awaitQrLogin
import com.github.zenvonia.zhihu.account.generateQrLoginBitmap
import org.koin.compose.koinInject
import java.util.concurrent.CancellationException

/**
 * The [Login][com.github.zenvonia.zhihu.navigation.Login] screen: phone number with SMS code, a QR
 * code for the official app to scan, or pasted cookies.
 */
@Composable
fun LoginScreen(onLoggedIn: () -> Unit) {
    // rememberSaveable keeps the chosen tab across configuration changes and process recreation.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    Surface(Modifier.fillMaxSize()) {
        Column(Modifier.safeDrawingPadding().testTag("login_screen")) {
            PrimaryTabRow(selectedTabIndex = tab) {
                // Label positions must match the when below: 0 is phone, 1 is QR, and any other
                // index is cookies.
                listOf("手机号登录", "扫码登录", "Cookie 登录").forEachIndexed { index, label ->
                    Tab(
                        selected = tab == index,
                        onClick = { tab = index },
                        text = { Text(label) },
                        modifier = Modifier.testTag("login_tab_$index"),
                    )
                }
            }
            when (tab) {
                // Only the phone pane is wrapped in a scrolling, padded column here.
                0 -> Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                    PhoneLoginPane(onLoginSuccess = { onLoggedIn() })
                }
                1 -> QrLoginPane(onLoggedIn)
                else -> CookieLoginScreen(onLoggedIn)
            }
        }
    }
}

/**
 * Shows a QR login code until the official app confirms it, then signs in; an expired code can be
 * renewed.
 */
@Composable
fun QrLoginPane(onLoggedIn: () -> Unit) {
    val accountStore: ZhihuAccountStore = koinInject()
    var code by remember { mutableStateOf<ZhihuQrLoginCode?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var attempt by remember { mutableIntStateOf(0) }
    // A new attempt value cancels this effect's previous run and starts another; leaving
    // composition cancels it too.
    LaunchedEffect(attempt) {
        // Cleared first, so a retry does not show the old code or message while the new request
        // starts.
        code = null
        error = null
        try {
            // The callback replaces the shown code whenever awaitQrLogin passes one; a false
            // result shows the retry message instead of calling onLoggedIn.
            if (awaitQrLogin(accountStore, { code = it })) onLoggedIn() else error = "登录凭证验证失败，请重试"
        } catch (e: CancellationException) {
            // On the JVM this is the exception that coroutine cancellation throws, so rethrowing
            // it keeps a cancelled attempt from showing up as an error.
            throw e
        } catch (e: Exception) {
            // An exception without a message falls back to a fixed text.
            error = e.message ?: "二维码登录失败"
        }
    }
    Column(
        Modifier.fillMaxWidth().padding(16.dp).testTag("qr_login"),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        code?.let {
            // The bitmap is regenerated only when the link changes, not on every recomposition.
            val bitmap = remember(it.link) { generateQrLoginBitmap(it.link) }
            Image(bitmap, contentDescription = "登录二维码", modifier = Modifier.size(240.dp).testTag("qr_login_code"))
        }
        Text("打开知乎 App，扫描二维码登录", style = MaterialTheme.typography.bodyMedium)
        error?.let {
            Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("qr_login_error"))
            // Incrementing attempt restarts the effect above; the button appears only while an
            // error is shown.
            TextButton(onClick = { attempt++ }) { Text("刷新二维码") }
        }
    }
}
