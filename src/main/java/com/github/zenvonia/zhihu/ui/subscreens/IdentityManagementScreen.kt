/*
 * Lists the signed-in person's identities from the identity list endpoint and switches between
 * them through the switch endpoint. It also shows the login accounts saved on this device. The
 * screen owns one MutableState<IdentityManagementState> and passes it to loadIdentities,
 * switchIdentity and createSubAccount. The first two replace it with copies that set or clear
 * loading, switchingToAccountId, errorMessage, accounts and currentAccountId. Saved accounts are a
 * separate copy of accountStore.accounts that is re-read after each action that can change them.
 * Every dialog is opened by setting a nullable target or flag, and each confirm button clears it
 * before starting its work, so the dialog closes at once.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.account.ZHIHU_IDENTITY_LIST_URL
import com.github.zenvonia.zhihu.account.ZHIHU_IDENTITY_SWITCH_URL
import com.github.zenvonia.zhihu.account.ZhihuAccountStore
import com.github.zenvonia.zhihu.account.ZhihuIdentityAccount
import com.github.zenvonia.zhihu.account.ZhihuIdentityAccountListResponse
import com.github.zenvonia.zhihu.account.ZhihuSavedAccount
import com.github.zenvonia.zhihu.account.applyIdentityHeaders
import com.github.zenvonia.zhihu.account.identitySuccessBody
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.Login
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.ui.components.SettingItem
import com.github.zenvonia.zhihu.ui.components.SettingItemGroup
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import java.util.concurrent.CancellationException

/**
 * Reads the identities (main account and sub-accounts) of the signed-in person into [state].
 */
suspend fun loadIdentities(accountStore: ZhihuAccountStore, state: MutableState<IdentityManagementState>) {
    // The loading flag goes up and any old error is cleared before the request, so the retry item
    // disappears while the list loads.
    state.value = state.value.copy(loading = true, errorMessage = null)
    try {
        // The request carries headers built from the current session, and the response passes
        // through identitySuccessBody, labelled for this action, before its body is decoded.
        val body = accountStore.client.httpClient().get(ZHIHU_IDENTITY_LIST_URL) {
            applyIdentityHeaders(accountStore.session)
        }.identitySuccessBody("加载账号")
        val list = ZhihuJson.decodeJson(ZhihuIdentityAccountListResponse.serializer(), body)
        // The accounts list is replaced whole, and the current identity is taken from the session
        // id rather than from the response.
        state.value = state.value.copy(loading = false, accounts = list.data, currentAccountId = accountStore.session.id)
    } catch (e: CancellationException) {
        state.value = state.value.copy(loading = false)
        throw e
    } catch (e: Exception) {
        // Any other failure keeps the accounts already listed and stores the exception's message,
        // or a fixed fallback when it has none; the screen shows the retry item only when that
        // list is empty.
        state.value = state.value.copy(loading = false, errorMessage = e.message ?: "加载账号失败")
    }
}

/**
 * Signs in as another identity of the same person; failures are shown through [userMessages].
 */
suspend fun switchIdentity(
    accountStore: ZhihuAccountStore,
    state: MutableState<IdentityManagementState>,
    account: ZhihuIdentityAccount,
    userMessages: UserMessageSink,
) {
    // While the state reports busy, a second switch returns at once and leaves the first one to
    // finish.
    if (state.value.busy) return
    // Recording the target id first marks the switch as running and clears an earlier error.
    state.value = state.value.copy(switchingToAccountId = account.id, errorMessage = null)
    try {
        val body = accountStore.client.httpClient().post(ZHIHU_IDENTITY_SWITCH_URL) {
            applyIdentityHeaders(accountStore.session)
            contentType(ContentType.Application.Json)
            // The body is a JSON object holding the chosen identity's id, for id 123 giving {"id":
            // "123"}.
            setBody("""{"id": "${account.id}"}""")
        }.identitySuccessBody("切换账号")
        // The store finishes the change from the response body, and the returned account's id
        // becomes current, so the list marks it without a reload.
        val result = accountStore.completeIdentityChange(body)
        state.value = state.value.copy(switchingToAccountId = null, currentAccountId = result.account.id)
    } catch (e: CancellationException) {
        state.value = state.value.copy(switchingToAccountId = null)
        throw e
    } catch (e: Exception) {
        // Failures clear the switch marker and surface as a long message rather than in
        // errorMessage, so the identity list stays on screen.
        state.value = state.value.copy(switchingToAccountId = null)
        userMessages.showLongMessage(e.message ?: "切换账号失败")
    }
}

/**
 * The identities of the signed-in person (switch, create a sub-account) and the saved login
 * accounts (switch, remove, add another by phone).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IdentityManagementScreen() {
    val accountStore: ZhihuAccountStore = koinInject()
    val navigator = LocalNavigator.current
    val userMessages = rememberUserMessageSink()
    val scope = rememberCoroutineScope()
    // The one state holder shared with the loading and switching helpers; its copies drive the
    // progress bar, the error item and the identity list.
    val state = remember { mutableStateOf(IdentityManagementState()) }
    // A copy, not an observed value: after any change to the store's accounts it has to be
    // assigned again, as the reload, switch, login and remove paths do.
    var savedAccounts by remember { mutableStateOf(accountStore.accounts) }
    var switchTarget by remember { mutableStateOf<ZhihuIdentityAccount?>(null) }
    var loginTarget by remember { mutableStateOf<ZhihuSavedAccount?>(null) }
    var removeTarget by remember { mutableStateOf<ZhihuSavedAccount?>(null) }
    var confirmCreate by remember { mutableStateOf(false) }
    // Returns the launched Job; identities are reloaded only when the session has cookies, so
    // without a login the identity list keeps its current state and only the saved accounts
    // refresh.
    fun reloadAll() = scope.launch {
        savedAccounts = accountStore.accounts
        if (accountStore.session.cookies.isNotEmpty()) loadIdentities(accountStore, state)
    }
    // Keyed on Unit, so the first load runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { reloadAll() }
    val current = state.value

    Scaffold(
        topBar = {
            TopAppBar(
                title = identityManagementTitle,
                navigationIcon = { IconButton(onClick = { navigator.onNavigateBack() }, content = backIcon) },
            )
        },
    ) { innerPadding ->
        Column(
            Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp).testTag("identity_management"),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // An error replaces the list with a retry item only when no identities are listed;
            // with accounts present a later error is not shown here, and the empty-list item waits
            // until loading has finished.
            if (current.busy) LinearProgressIndicator(Modifier.testTag("identity_busy"))
            if (current.errorMessage != null && current.accounts.isEmpty()) {
                SettingItem(
                    title = loadFailedTitle,
                    description = { Text(current.errorMessage) },
                    icon = loadFailedIcon,
                    endContent = { IconButton(onClick = { reloadAll() }, content = retryIcon) },
                )
            } else if (!current.loading && current.accounts.isEmpty()) {
                noAccountItem()
            }
            SettingItemGroup {
                current.accounts.forEach { account ->
                    val isCurrent = account.id == current.currentAccountId
                    SettingItem(
                        title = { Text(account.name.ifEmpty { account.id }) },
                        description = { Text(if (isCurrent) "当前账号" else "点击切换到这个账号") },
                        onClick = if (isCurrent || current.busy) null else ({ switchTarget = account }),
                        modifier = Modifier.testTag("identity_" + account.id),
                    )
                }
                // The create row appears only when the state allows a sub-account.
                if (current.canCreateSubAccount) {
                    SettingItem(
                        title = createAccountTitle,
                        icon = createAccountIcon,
                        onClick = { confirmCreate = true },
                        modifier = Modifier.testTag("identity_create"),
                    )
                }
            }
            SettingItemGroup {
                // The login in use is filtered out by session id, so this group offers only other
                // saved logins plus the add-by-phone row.
                savedAccounts.filter { it.id != accountStore.session.id }.forEach { account ->
                    SettingItem(
                        title = switchToAccountTitle,
                        description = { Text(account.session.username.ifEmpty { account.id }) },
                        icon = switchToAccountIcon,
                        endContent = { IconButton(onClick = { removeTarget = account }, content = removeAccountIcon) },
                        onClick = { loginTarget = account },
                        modifier = Modifier.testTag("identity_saved_" + account.id),
                    )
                }
                SettingItem(
                    title = addPhoneAccountTitle,
                    icon = addPhoneAccountIcon,
                    onClick = { navigator.onNavigate(Login) },
                    modifier = Modifier.testTag("identity_add_phone"),
                )
            }
        }
    }

    // Confirming clears the target first so the dialog closes, then switches and re-reads the
    // saved accounts, since completing the change goes through the store.
    switchTarget?.let { account ->
        AlertDialog(
            onDismissRequest = { switchTarget = null },
            icon = switchAccountDialogIcon,
            title = switchAccountDialogTitle,
            text = { Text("切换到「${account.name.ifEmpty { account.id }}」？") },
            confirmButton = {
                TextButton(onClick = {
                    switchTarget = null
                    scope.launch {
                        switchIdentity(accountStore, state, account, userMessages)
                        savedAccounts = accountStore.accounts
                    }
                }, content = switchAccountConfirmText)
            },
            dismissButton = { TextButton(onClick = { switchTarget = null }, content = switchAccountCancelText) },
        )
    }
    // The sub-account is created only after the rules dialog is confirmed; the navigator is passed
    // along with the state and the sink.
    if (confirmCreate) {
        AlertDialog(
            onDismissRequest = { confirmCreate = false },
            icon = newAccountRulesIcon,
            title = newAccountRulesTitle,
            text = { Text("新账号与当前账号属于同一个人，可在本页随时切换；每个账号只能创建一个新账号。") },
            confirmButton = {
                TextButton(onClick = {
                    confirmCreate = false
                    scope.launch { createSubAccount(accountStore, state, userMessages, navigator) }
                }, content = createAccountConfirmText)
            },
            dismissButton = { TextButton(onClick = { confirmCreate = false }, content = createAccountCancelText) },
        )
    }
    loginTarget?.let { account ->
        AlertDialog(
            onDismissRequest = { loginTarget = null },
            icon = switchLoginAccountDialogIcon,
            title = switchLoginAccountDialogTitle,
            text = { Text("切换到「${account.session.username.ifEmpty { account.id }}」？") },
            confirmButton = {
                TextButton(onClick = {
                    loginTarget = null
                    scope.launch {
                        // After the saved login is switched in, reloadAll refreshes the saved list
                        // and, if the new session has cookies, the identities.
                        switchToAccount(accountStore, account, userMessages)
                        reloadAll()
                    }
                }, content = switchLoginAccountConfirmText)
            },
            dismissButton = { TextButton(onClick = { loginTarget = null }, content = switchLoginAccountCancelText) },
        )
    }
    // Removal runs directly in the click handler without a coroutine, and the saved list is
    // re-read right after, so the removed row disappears.
    removeTarget?.let { account ->
        AlertDialog(
            onDismissRequest = { removeTarget = null },
            icon = removeAccountDialogIcon,
            title = removeAccountDialogTitle,
            text = { Text("从本机移除「${account.session.username.ifEmpty { account.id }}」的登录凭据？") },
            confirmButton = {
                TextButton(onClick = {
                    removeTarget = null
                    accountStore.removeAccount(account.id)
                    savedAccounts = accountStore.accounts
                }, content = removeAccountConfirmText)
            },
            dismissButton = { TextButton(onClick = { removeTarget = null }, content = removeAccountCancelText) },
        )
    }
}
