/*
 * Lets the user sign in by pasting browser cookie text. parseCookieText turns the text into a
 * name-to-value map. loginWithCookieText passes that map to verifyLoginCookies, then counts the
 * login as done only if the account store's session holds exactly that map. CookieLoginScreen
 * wraps this in a text field and a button; the button runs the login in the composition's
 * coroutine scope, stays disabled while a login is running, and calls onLoggedIn only on success.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.account.ZhihuAccountStore
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.ui.subscreens.verifyLoginCookies
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/** Cookies pasted as a browser sends them, `name=value; name2=value2`; parts without `=` are skipped. */
fun parseCookieText(text: String): Map<String, String> =
    text.split(';').mapNotNull { part ->
        val name = part.substringBefore('=', "").trim()
        // Example: "a=1; b; c=x=y" gives a→1 and c→"x=y", because substringAfter splits only at
        // the first '='. The part " b" has no '=', so substringBefore returns its "" default and
        // the part is dropped; "=v" is dropped the same way. When a name repeats, toMap keeps the
        // last value.
        if (name.isEmpty()) null else name to part.substringAfter('=').trim()
    }.toMap()

/**
 * Signs in with the pasted cookie text through [verifyLoginCookies], which tells the user the
 * outcome; true when the cookies are now the current session's.
 */
suspend fun loginWithCookieText(
    accountStore: ZhihuAccountStore,
    text: String,
    userMessages: UserMessageSink,
): Boolean {
    val cookies = parseCookieText(text)
    verifyLoginCookies(accountStore, cookies, userMessages)
    // Success means the session now holds exactly the parsed map, so any difference between the
    // stored cookies and this map gives false. An empty paste is never a success, even if the
    // session is empty too.
    return cookies.isNotEmpty() && accountStore.session.cookies == cookies
}

/** The [Login][com.github.zenvonia.zhihu.navigation.Login] screen: paste cookies to sign in. */
@Composable
fun CookieLoginScreen(onLoggedIn: () -> Unit) {
    val accountStore: ZhihuAccountStore = koinInject()
    val userMessages = rememberUserMessageSink()
    val scope = rememberCoroutineScope()
    // Both values are only remembered, not saved, so the pasted text and the busy flag are lost
    // when the activity is recreated.
    var text by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }

    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.safeDrawingPadding().padding(16.dp).testTag("cookie_login"),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Cookie 登录", style = MaterialTheme.typography.titleLarge)
            Text("粘贴浏览器中知乎网页版的 Cookie（至少包含 z_c0）", style = MaterialTheme.typography.bodyMedium)
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                label = { Text("Cookie") },
                minLines = 3,
                modifier = Modifier.fillMaxWidth().testTag("cookie_login_text"),
            )
            Button(
                onClick = {
                    busy = true
                    scope.launch {
                        val loggedIn = loginWithCookieText(accountStore, text, userMessages)
                        // busy is cleared before onLoggedIn runs, so a failed attempt re-enables
                        // the button for another try.
                        busy = false
                        if (loggedIn) onLoggedIn()
                    }
                },
                enabled = !busy && text.isNotBlank(),
                modifier = Modifier.testTag("cookie_login_submit"),
            ) {
                Text("登录")
            }
        }
    }
}
