/*
 * The system-and-update settings screen: update channel, mirror acceleration, a manual update
 * check, crash-report opt-in and a card for the app's GitHub repository. Channel, acceleration and
 * check state come from the injected UpdateController, so chips, switch and status line recompose
 * when it changes them. The crash-report flag is read from and written to the SettingsStore
 * directly. On entry the screen fetches the repository's name and star count with a short-lived
 * HttpClient, and falls back to fixed values when that fails.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.platform.rememberExternalUrlOpener
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.ui.GithubSocialUiState
import com.github.zenvonia.zhihu.ui.components.rememberObservedSetting
import com.github.zenvonia.zhihu.ui.showUpdateCheckResult
import com.github.zenvonia.zhihu.update.GitHubAcceleration
import com.github.zenvonia.zhihu.update.InstalledBuild
import com.github.zenvonia.zhihu.update.UpdateChannel
import com.github.zenvonia.zhihu.update.UpdateController
import com.github.zenvonia.zhihu.update.UpdateState
import com.github.zenvonia.zhihu.util.CRASH_REPORT_ENABLED_PREFERENCE_KEY
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.koin.compose.koinInject

/** The app's repository on GitHub, where its releases and the GitHub card point. */
internal const val GITHUB_REPOSITORY = "example-owner/Zhihu-Hyperion"

/**
 * System and update: the update channel, GitHub acceleration, a manual check, the crash-report
 * opt-in and the GitHub card. [setting] names the item a settings search led here for.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SystemAndUpdateSettingsScreen(setting: String = "") {
    val controller: UpdateController = koinInject()
    val installed: InstalledBuild = koinInject()
    val settings: SettingsStore = koinInject()
    val engine: HttpClientEngine = koinInject()
    val navigator = LocalNavigator.current
    val userMessages = rememberUserMessageSink()
    val openUrl = rememberExternalUrlOpener()
    val scope = rememberCoroutineScope()
    // collectAsState turns the controller's flows into state, so setChannel and setAcceleration
    // redraw the chips and the switch.
    val channel by controller.channel.collectAsState()
    val acceleration by controller.acceleration.collectAsState()
    var crashReport by rememberObservedSetting(settings, CRASH_REPORT_ENABLED_PREFERENCE_KEY) {
        it.getBoolean(CRASH_REPORT_ENABLED_PREFERENCE_KEY, false)
    }
    // Stays null until the load below finishes, and stays null if it fails; the card then shows
    // its fallback.
    val github = remember { mutableStateOf<GithubSocialUiState?>(null) }
    // Keyed on Unit, so it runs once each time the screen enters composition. use closes the
    // client after the request. runCatching turns any error, including a non-success status
    // rejected in loadGithubSocial, into null.
    LaunchedEffect(Unit) {
        github.value = runCatching { HttpClient(engine).use { loadGithubSocial(it) } }.getOrNull()
    }

    Column(Modifier.fillMaxSize().testTag("system_update_settings")) {
        TopAppBar(
            title = { Text("系统与更新") },
            navigationIcon = {
                IconButton(onClick = { navigator.onNavigateBack() }) {
                    Icon(AppIcons.ArrowBack, contentDescription = "返回")
                }
            },
        )
        Column(Modifier.verticalScroll(rememberScrollState())) {
            ListItem(
                headlineContent = { Text("更新渠道") },
                supportingContent = {
                    Row {
                        // One chip per UpdateChannel value. STABLE is labelled "稳定版" and every
                        // other value "每夜版"; the selected chip is the one equal to the collected
                        // channel.
                        UpdateChannel.entries.forEach { entry ->
                            FilterChip(
                                selected = channel == entry,
                                onClick = { controller.setChannel(entry) },
                                label = { Text(if (entry == UpdateChannel.STABLE) "稳定版" else "每夜版") },
                                modifier = Modifier.padding(end = 8.dp).testTag("update_channel_" + entry.name),
                            )
                        }
                    }
                },
                leadingContent = { Icon(AppIcons.SwapVert, contentDescription = null) },
            )
            // The switch shows on only for ENABLED, so UNDECIDED also shows off. Toggling it
            // always stores ENABLED or DISABLED.
            ListItem(
                headlineContent = { Text("GitHub 镜像加速") },
                supportingContent = { Text("通过 hub.gitmirror.com 检查和下载更新") },
                leadingContent = { Icon(AppIcons.Bolt, contentDescription = null) },
                trailingContent = {
                    Switch(
                        checked = acceleration == GitHubAcceleration.ENABLED,
                        onCheckedChange = {
                            controller.setAcceleration(if (it) GitHubAcceleration.ENABLED else GitHubAcceleration.DISABLED)
                        },
                        modifier = Modifier.testTag("update_acceleration"),
                    )
                },
            )
            // controller.state is a Compose State, so the status text and the enabled flag
            // recompose as the check moves from Checking to a result. Taps are ignored while a
            // check is running.
            ListItem(
                headlineContent = { Text("检查更新") },
                supportingContent = {
                    Text(updateStateText(controller.state.value, installed), Modifier.testTag("update_check_result"))
                },
                leadingContent = { Icon(AppIcons.Download, contentDescription = null) },
                modifier = Modifier.testTag("update_check").clickable(enabled = controller.state.value != UpdateState.Checking) {
                    // The coroutine belongs to this composition. Leaving the screen cancels it,
                    // and the controller then resets its state to Idle.
                    scope.launch {
                        controller.check()
                        // Runs only after check() returns, so it reports the finished result.
                        showUpdateCheckResult(userMessages, controller.state)
                    }
                },
            )
            // The value is written to the store first, then to the local state behind the switch.
            ListItem(
                headlineContent = { Text("允许发送崩溃报告") },
                supportingContent = { Text("应用崩溃时附带报告，帮助修复问题") },
                leadingContent = { Icon(AppIcons.Error, contentDescription = null) },
                trailingContent = {
                    Switch(
                        checked = crashReport,
                        onCheckedChange = {
                            settings.putBoolean(CRASH_REPORT_ENABLED_PREFERENCE_KEY, it)
                            crashReport = it
                        },
                        modifier = Modifier.testTag("crash_report_opt_in"),
                    )
                },
            )
            // Fallback card: the repository path as title, "—" as the star count and the
            // repository's GitHub page as the link.
            val card = github.value ?: GithubSocialUiState(GITHUB_REPOSITORY, "—", "https://github.com/$GITHUB_REPOSITORY")
            Card(
                onClick = { openUrl(card.profileUrl) },
                modifier = Modifier.padding(16.dp).testTag("github_card"),
            ) {
                Column(Modifier.padding(16.dp)) {
                    Text(card.title, style = MaterialTheme.typography.titleMedium)
                    Text("★ ${card.starCount}", style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

/** The line under "检查更新" for [state]. */
private fun updateStateText(state: UpdateState, installed: InstalledBuild): String = when (state) {
    // Idle shows the installed version name, Failed shows the error message after the prefix, and
    // Available shows the offered version's displayVersion.
    UpdateState.Idle -> "当前版本 ${installed.versionName}"
    UpdateState.Checking -> "正在检查…"
    UpdateState.UpToDate -> "已是最新版本"
    is UpdateState.Available -> "发现新版本 ${state.update.displayVersion}"
    is UpdateState.Failed -> "检查更新失败: ${state.message}"
}

/** The repository's name and star count from GitHub's API. */
private suspend fun loadGithubSocial(client: HttpClient): GithubSocialUiState {
    // The repository's public REST endpoint; the body is JSON describing the repository.
    val response = client.get("https://api.github.com/repos/$GITHUB_REPOSITORY")
    // A non-success status throws an IllegalStateException with a message such as "HTTP 403"; the
    // caller's runCatching absorbs it.
    check(response.status.isSuccess()) { "HTTP ${response.status.value}" }
    val repo = Json.parseToJsonElement(response.bodyAsText()).jsonObject
    // Each missing field falls back on its own, so a partial reply still yields a card. For
    // example, stargazers_count 1234 becomes "1234". The icon URL is null when there is no owner
    // object.
    return GithubSocialUiState(
        title = repo["full_name"]?.jsonPrimitive?.content ?: GITHUB_REPOSITORY,
        starCount = repo["stargazers_count"]?.jsonPrimitive?.int?.toString() ?: "—",
        profileUrl = repo["html_url"]?.jsonPrimitive?.content ?: "https://github.com/$GITHUB_REPOSITORY",
        iconUrl = repo["owner"]?.jsonObject?.get("avatar_url")?.jsonPrimitive?.content,
    )
}
