/*
 * Shows the account tab from AccountSettingsModel, which keeps snapshot copies of
 * ZhihuAccountStore's session and saved accounts because the store itself is not observable. Each
 * path that may change the store calls model.reload() after it: resuming the screen, the profile
 * refresh on entry, the manual refresh and switching accounts. A QR login code scanned with
 * QRCodeScanActivity is confirmed through confirmQrLogin, and the result is reported as a message.
 * The other buttons navigate to identity management, login and recommendation filtering, and each
 * other saved account gets a switch button.
 */
package com.github.zenvonia.zhihu.ui

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.QRCodeScanActivity
import com.github.zenvonia.zhihu.account.ZhihuAccountStore
import com.github.zenvonia.zhihu.account.confirmQrLogin
import com.github.zenvonia.zhihu.account.ZhihuSavedAccount
import com.github.zenvonia.zhihu.icons.AppIcon
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.Account
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.Login
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.ui.subscreens.refreshProfileAndNotify
import com.github.zenvonia.zhihu.ui.subscreens.switchToAccount
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import java.util.concurrent.CancellationException

/** The account screen's view of the current session. */
fun ZhihuAccountStore.accountSettingsAccountState(): AccountSettingsAccountState {
    // The session is read once, so every field below comes from the same session. Any cookie at
    // all counts as logged in, while hasRequiredCookie also needs the "z_c0" key.
    val current = session
    return AccountSettingsAccountState(
        login = current.cookies.isNotEmpty(),
        hasRequiredCookie = "z_c0" in current.cookies,
        username = current.username,
        avatarUrl = current.avatarUrl,
        id = current.id,
        urlToken = current.urlToken,
    )
}

/** A [State] that reads [accountSettingsAccountState] anew on every access. */
fun ZhihuAccountStore.accountSettingsAccountStateReader(): State<AccountSettingsAccountState> =
    object : State<AccountSettingsAccountState> {
        // Holds no copy of its own; each read builds a new state from the store as it is at that
        // moment.
        override val value: AccountSettingsAccountState
            get() = accountSettingsAccountState()
    }

/**
 * The account screen's state: who is signed in and the other saved accounts. The store is not
 * observable, so [reload] reads it again after each change.
 */
class AccountSettingsModel(private val accountStore: ZhihuAccountStore) : ViewModel() {
    /**
     * Kept in mutableStateOf so a reload recomposes the screen. The private setter means only
     * reload replaces it.
     */
    var state by mutableStateOf(accountStore.accountSettingsAccountState())
        private set

    var otherAccounts by mutableStateOf(otherAccounts())
        private set

    fun reload() {
        state = accountStore.accountSettingsAccountState()
        otherAccounts = otherAccounts()
    }

    /**
     * Leaves out the account whose id matches the current session's id, so the signed-in account
     * is never offered as a switch target.
     */
    private fun otherAccounts(): List<ZhihuSavedAccount> =
        accountStore.accounts.filter { it.id != accountStore.session.id }
}

/**
 * The account tab: the signed-in person, identities, confirming a scanned QR login, refreshing the
 * profile, logging in and switching to another saved account.
 */
@Composable
fun AccountSettingScreen(innerPadding: PaddingValues) {
    val accountStore: ZhihuAccountStore = koinInject()
    val settings: SettingsStore = koinInject()
    val userMessages = rememberUserMessageSink()
    val navigator = LocalNavigator.current
    val scope = rememberCoroutineScope()
    // The factory runs only when no model exists yet. Later compositions get the same model, along
    // with the snapshot it already holds.
    val model: AccountSettingsModel = viewModel { AccountSettingsModel(accountStore) }
    val state = model.state
    val context = LocalContext.current
    // A login code scanned with QRCodeScanActivity is confirmed as the current account.
    val scanLoginCode = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val link = result.data?.getStringExtra(QRCodeScanActivity.EXTRA_SCAN_RESULT)
        // A login is confirmed only if the scan returned RESULT_OK and a link. A cancelled scan,
        // or one with no link, does nothing.
        if (result.resultCode == Activity.RESULT_OK && link != null) {
            scope.launch {
                try {
                    confirmQrLogin(accountStore, link)
                    userMessages.showLongMessage("已确认登录")
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Any other failure shows its own message, or a generic one when the exception
                    // has none.
                    userMessages.showLongMessage(e.message ?: "确认登录失败")
                }
            }
        }
    }

    // A login on the Login screen changes the store behind this tab.
    LifecycleResumeEffect(model) {
        // Runs on every resume, so a login made on the Login screen shows up when the user
        // returns.
        model.reload()
        // Nothing to release, since the resume step only re-reads the store.
        onPauseOrDispose { }
    }
    // Runs once per entry into composition. It passes the refresh setting, which is true when
    // unset, and the state as it was at that first composition, then reloads so any refreshed
    // profile appears.
    LaunchedEffect(Unit) {
        refreshAccountProfileOnEnter(
            settings.getBoolean("refreshAccountProfileOnEnter", true),
            state,
            accountStore,
            userMessages,
        )
        model.reload()
    }

    Column(
        Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
            .testTag("account_screen"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(AppIcons.AccountCircle, contentDescription = null, modifier = Modifier.size(48.dp))
            Spacer(Modifier.width(12.dp))
            Column {
                Text(
                    if (state.login) state.username else "未登录",
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.testTag("account_username"),
                )
                if (state.login) {
                    // Shows the urlToken when the session has one, otherwise the id.
                    Text(
                        state.urlToken ?: state.id,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        // Logged in by cookies but without z_c0, which the screen treats as needing a fresh login.
        if (state.login && !state.hasRequiredCookie) {
            Text("Cookie 中缺少 z_c0，请重新登录", color = MaterialTheme.colorScheme.error)
        }
        if (state.login) {
            NotificationsAccountRow()
            TextButton(
                onClick = { navigator.onNavigate(Account.IdentityManagement) },
                modifier = Modifier.testTag("account_identity_management"),
            ) {
                Icon(AppIcons.SwitchAccount, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("身份管理")
            }
            TextButton(
                onClick = { scanLoginCode.launch(Intent(context, QRCodeScanActivity::class.java)) },
                modifier = Modifier.testTag("account_scan_login"),
            ) {
                Icon(AppIcons.QrCodeScanner, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("扫码确认登录")
            }
            TextButton(
                onClick = {
                    scope.launch {
                        refreshProfileAndNotify(accountStore, userMessages)
                        // Reloads only after the refresh returns, so the header shows the
                        // refreshed profile.
                        model.reload()
                    }
                },
                modifier = Modifier.testTag("account_refresh_profile"),
            ) {
                Icon(AppIcons.Refresh, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("刷新账号信息")
            }
        }
        TextButton(
            onClick = { navigator.onNavigate(Login) },
            modifier = Modifier.testTag("account_cookie_login"),
        ) {
            Icon(AppIcons.Login, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            // The same Login destination adds another account when someone is already signed in.
            Text(if (state.login) "添加账号" else "登录")
        }
        TextButton(
            onClick = { navigator.onNavigate(Account.RecommendSettings()) },
            modifier = Modifier.testTag("account_recommend_settings"),
        ) {
            Icon(AppIcons.FilterList, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text("推荐内容过滤")
        }
        if (model.otherAccounts.isNotEmpty()) {
            Text("切换账号", style = MaterialTheme.typography.titleMedium)
            model.otherAccounts.forEach { account ->
                ListItem(
                    headlineContent = { Text(account.session.username.ifEmpty { account.id }) },
                    supportingContent = account.session.urlToken?.let { { Text(it) } },
                    leadingContent = { Icon(AppIcons.SwitchAccount, contentDescription = null) },
                    trailingContent = {
                        TextButton(onClick = {
                            scope.launch {
                                switchToAccount(accountStore, account, userMessages)
                                // Reloads after the switch, so the header shows the new session
                                // and the list is filtered again against the new session's id.
                                model.reload()
                            }
                        }) { Text("切换") }
                    },
                    modifier = Modifier.fillMaxWidth().testTag("account_saved_" + account.id),
                )
            }
        }
        AccountSettingsLinks()
    }
}
