/*
 * Shows an update dialog only while the injected controller reports an available update whose
 * version code differs from the one the home state recorded as put off.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.github.zenvonia.zhihu.platform.rememberExternalUrlOpener
import com.github.zenvonia.zhihu.update.UpdateController
import com.github.zenvonia.zhihu.update.UpdateState
import org.koin.compose.koinInject

/**
 * Offers the release the update check found, until it is downloaded or put off; a put-off
 * version ([HomeScreenState.dismissedUpdateVersionCode]) is not offered again on this screen.
 */
@Composable
fun UpdateAvailableDialog(homeState: HomeScreenState) {
    val controller: UpdateController = koinInject()
    val openUrl = rememberExternalUrlOpener()
    val update = (controller.state.value as? UpdateState.Available)?.update ?: return
    if (homeState.dismissedUpdateVersionCode.value == update.versionCode) return
    // Both buttons and an outside dismissal record this version code, so the dialog stays hidden
    // for it while later versions still appear.
    val dismiss = { homeState.dismissedUpdateVersionCode.value = update.versionCode }
    // Download opens the release asset's URL only when assetFor finds one, and it dismisses either
    // way.
    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = {
            TextButton(onClick = {
                controller.assetFor(update)?.let { openUrl(controller.githubUrl(it.url)) }
                dismiss()
            }) { Text("下载") }
        },
        dismissButton = {
            TextButton(onClick = dismiss) { Text("稍后") }
        },
        title = { Text("发现新版本 ${update.displayVersion}") },
        text = { Text(update.notes.ifEmpty { "新版本已发布，是否下载？" }) },
    )
}
