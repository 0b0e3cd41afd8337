/*
 * Shows developer tools: a row of buttons that start login and token checks, open the cookie
 * dialog or the signed-GET card, or go to the colour-scheme screen, followed by device
 * diagnostics. The verify and refresh buttons launch helpers in the composition's coroutine scope,
 * handing them the account store or API environment together with the user-message sink. The
 * signed-GET card and runSignedGetRequest share three state holders: the URL, the response text
 * and the loading flag. The helper receives each holder whole. The cookie dialog turns its text
 * into a name-to-value map before verifyLoginCookies sees it. The diagnostics come from a snapshot
 * kept per Context, with the reading player's engine data laid over it on each recomposition.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.PowerManager
import android.os.Process
import android.os.SystemClock
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.account.ZhihuAccountStore
import com.github.zenvonia.zhihu.navigation.Account
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.platform.rememberPlainTextClipboard
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.reading.AndroidReadingPlayerBridge
import com.github.zenvonia.zhihu.reading.rememberArticleTtsState
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import com.github.zenvonia.zhihu.ui.subscreens.ComposableSingletonsDeveloperSettingsScreen as Labels

/** The signed GET's URL until another is typed. */
internal const val DEFAULT_SIGNED_GET_URL = "https://www.zhihu.com/api/v4/me"

/**
 * Developer options: verify the login, refresh the token, set cookies by hand, send a signed GET
 * and see the response, open the colour scheme, and the device diagnostics.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeveloperSettingsScreen() {
    // Both dependencies come from the Koin container, and the same instances are passed to every
    // helper launched below.
    val accountStore: ZhihuAccountStore = koinInject()
    val environment: ZhihuApiEnvironment = koinInject()
    val navigator = LocalNavigator.current
    // The clipboard is used only by passing it to runSignedGetRequest; the sink is passed to each
    // helper and also shows the token-refresh failure text on this screen.
    val userMessages = rememberUserMessageSink()
    val copyPlainText = rememberPlainTextClipboard()
    val scope = rememberCoroutineScope()
    var showCookieDialog by remember { mutableStateOf(false) }
    var showSignedGet by remember { mutableStateOf(false) }
    // These three stay MutableState objects instead of delegated properties because
    // runSignedGetRequest takes the holders themselves and may read or write them from its
    // coroutine; the response starts empty, which keeps its text hidden.
    val urlInput = remember { mutableStateOf(DEFAULT_SIGNED_GET_URL) }
    val responseText = remember { mutableStateOf("") }
    // The send button is enabled only while this is false; this screen sets it to true at the tap,
    // and runSignedGetRequest receives the holder.
    val isLoading = remember { mutableStateOf(false) }
    // Built once per Context; see rememberDeveloperInfoSnapshot for which fields follow the
    // reading player.
    val snapshot = rememberDeveloperInfoSnapshot()

    Column(Modifier.fillMaxSize().testTag("developer_settings")) {
        TopAppBar(
            title = Labels.titleText,
            navigationIcon = {
                IconButton(onClick = { navigator.onNavigateBack() }, content = Labels.backIcon)
            },
        )
        Column(Modifier.verticalScroll(rememberScrollState())) {
            ListItem(headlineContent = Labels.developerModeTitle, leadingContent = Labels.developerModeIcon)
            FlowRow(
                Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The five buttons only start a coroutine, set a flag or navigate; the work and
                // its messages are in the called helpers.
                OutlinedButton(
                    onClick = { scope.launch { refreshProfileAndNotify(accountStore, userMessages) } },
                    modifier = Modifier.testTag("developer_verify_login"),
                    content = Labels.verifyLoginLabel,
                )
                OutlinedButton(
                    onClick = {
                        scope.launch {
                            // runCatching turns any exception from the refresh into a short
                            // message carrying the exception's text, so the failure does not
                            // escape the launched coroutine.
                            runCatching { refreshTokenAndNotify(environment, userMessages) }
                                .onFailure { userMessages.showShortMessage("刷新失败: ${it.message}") }
                        }
                    },
                    modifier = Modifier.testTag("developer_refresh_token"),
                    content = Labels.refreshTokenLabel,
                )
                OutlinedButton(
                    onClick = { showCookieDialog = true },
                    modifier = Modifier.testTag("developer_set_cookie"),
                    content = Labels.setCookieLabel,
                )
                OutlinedButton(
                    onClick = { showSignedGet = true },
                    modifier = Modifier.testTag("developer_signed_get"),
                    content = Labels.signedRequestLabel,
                )
                OutlinedButton(
                    onClick = { navigator.onNavigate(Account.DeveloperSettings.ColorScheme) },
                    modifier = Modifier.testTag("developer_color_scheme"),
                    content = Labels.colorSchemeLabel,
                )
            }
            // The URL and response are remembered at screen level, so closing and reopening the
            // card keeps the last URL and the last response.
            if (showSignedGet) {
                Card(Modifier.fillMaxWidth().padding(16.dp)) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        ListItem(headlineContent = Labels.signedGetTitle, leadingContent = Labels.signedGetIcon)
                        OutlinedTextField(
                            value = urlInput.value,
                            onValueChange = { urlInput.value = it },
                            label = Labels.urlFieldLabel,
                            placeholder = Labels.urlFieldPlaceholder,
                            modifier = Modifier.fillMaxWidth().testTag("developer_signed_get_url"),
                        )
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The loading flag is set in the click handler before the coroutine is
                            // launched, so the button turns disabled at the next recomposition
                            // instead of after the request has started.
                            TextButton(
                                onClick = {
                                    isLoading.value = true
                                    scope.launch {
                                        runSignedGetRequest(environment, copyPlainText, userMessages, urlInput, responseText, isLoading)
                                    }
                                },
                                enabled = !isLoading.value,
                                modifier = Modifier.testTag("developer_signed_get_send"),
                                content = Labels.signedRequestLabel,
                            )
                            // Closing only hides the card; it does not cancel a running request or
                            // clear the response.
                            TextButton(onClick = { showSignedGet = false }, content = Labels.closeLabel)
                        }
                        // Nothing is shown until a request has written a non-empty response.
                        if (responseText.value.isNotEmpty()) {
                            Text(
                                responseText.value,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.testTag("developer_signed_get_response"),
                            )
                        }
                    }
                }
            }
            DeveloperInfoItems(snapshot)
        }
    }
    // The dialog sits outside the scrolling column; confirming hides it first, then launches
    // verification with the parsed map, which is empty when no piece had a name before its '='.
    if (showCookieDialog) {
        SetCookieDialog(
            onConfirm = { cookies ->
                showCookieDialog = false
                scope.launch { verifyLoginCookies(accountStore, cookies, userMessages) }
            },
            onDismiss = { showCookieDialog = false },
        )
    }
}

/**
 * The typed text lives inside the dialog, so it starts empty each time showCookieDialog turns true
 * and the dialog enters composition again.
 */
@Composable
private fun SetCookieDialog(onConfirm: (Map<String, String>) -> Unit, onDismiss: () -> Unit) {
    var text by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = Labels.setCookieDialogTitle,
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                label = Labels.cookieFieldLabel,
                placeholder = Labels.cookieFieldPlaceholder,
            )
        },
        confirmButton = { TextButton(onClick = { onConfirm(parseCookieString(text)) }, content = Labels.confirmCookieLabel) },
        dismissButton = { TextButton(onClick = onDismiss, content = Labels.cancelLabel) },
    )
}

/** "name1=value1; name2=value2" as a map; pieces without "=" are skipped. */
private fun parseCookieString(text: String): Map<String, String> =
    text.split(';').mapNotNull { piece ->
        val at = piece.indexOf('=')
        // Only the first '=' splits a piece, and a piece whose '=' is at index 0 has no name and
        // is dropped; for " a=1; b = 2 ;c;t=x=y" the result is a→1, b→2, t→x=y with c skipped, and
        // a repeated name keeps its last value through toMap.
        if (at <= 0) null else piece.substring(0, at).trim() to piece.substring(at + 1).trim()
    }.toMap()

@Composable
private fun DeveloperInfoItems(snapshot: DeveloperInfoSnapshot) {
    // Integer division floors, so 119999 ms shows as 1 minute and anything under 60000 ms as 0.
    val minutes = snapshot.continuousUsageDurationMs / 60_000
    ListItem(headlineContent = { Text("诊断信息") })
    // listOfNotNull drops the power-save line when PowerManager was unavailable and the engine
    // list line when no engines are listed, since takeIf turns an empty list into null; otherwise
    // the engines are joined with ", " after the prefix.
    listOfNotNull(
        snapshot.networkStatus,
        snapshot.powerSaveModeText,
        "本次连续使用：$minutes 分钟",
        "朗读状态：${snapshot.ttsState.name}",
        "朗读引擎：${snapshot.currentTtsEngineLabel}",
        snapshot.availableTtsEngineLabels.takeIf { it.isNotEmpty() }?.joinToString(prefix = "可用引擎：")
    ).forEach { line ->
        Text(line, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp))
    }
}

/**
 * The device's network and power-saving state, how long this process has run, and the read-aloud
 * player's state and engine.
 */
@Composable
private fun rememberDeveloperInfoSnapshot(): DeveloperInfoSnapshot {
    val context = LocalContext.current
    // collectAsState makes this composable recompose whenever the player's state changes, which
    // refreshes the engine overlay below without recomputing the remembered part.
    val readingState = AndroidReadingPlayerBridge.state.collectAsState().value
    val ttsState = rememberArticleTtsState()
    // Network, power-saving and usage time are read once per Context and stay fixed while the
    // screen is open; usage is elapsed realtime minus the process start, so 5400000 − 4800000
    // gives 600000 ms, shown as 10 minutes.
    return remember(context) {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // With no active network, activeNetwork is null and getNetworkCapabilities returns null,
        // which maps to the not-connected text.
        val capabilities = connectivity?.let { it.getNetworkCapabilities(it.activeNetwork) }
        // Wi-Fi is tested before cellular, so capabilities with both transports report Wi-Fi, and
        // any other transport, such as Ethernet, falls through to plain connected.
        val network = when {
            capabilities == null -> "网络状态：未连接"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "网络状态：Wi-Fi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "网络状态：移动网络"
            else -> "网络状态：已连接"
        }
        val power = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
        DeveloperInfoSnapshot(
            networkStatus = network,
            powerSaveModeText = power?.let { if (it.isPowerSaveMode) "省电模式：开启" else "省电模式：关闭" },
            continuousUsageDurationMs = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime(),
        )
    }.let { snapshot ->
        readingState.engineLabel?.let {
            // The read-aloud fields are replaced only when the player reports a current engine
            // label; with no label the snapshot keeps its own values for all three, ttsState
            // included, and copy leaves the remembered snapshot untouched.
            snapshot.copy(ttsState = ttsState, currentTtsEngineLabel = it, availableTtsEngineLabels = readingState.engineLabels)
        } ?: snapshot
    }
}
