package com.github.zenvonia.zhihu.update

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import org.koin.compose.koinInject

/**
 * 应用启动时执行"检查更新"，符合以下规则：
 *
 * 1. 如果用户从未设置过"GitHub 镜像加速"选项，则显示提示窗口，供用户选择
 * 2. 通过 [UpdateController.checkOnLaunch] 检查是否需要更新，以及是否应该弹出更新窗口
 */
@Composable
fun UpdateOnLaunch() {
    val controller = koinInject<UpdateController>()
    // The controller comes from Koin, so this composable and any other injector of
    // UpdateController share its acceleration state.
    val acceleration by controller.acceleration.collectAsState()
    // When true, the dialog is hidden. rememberSaveable keeps it across recreation, so a dismissed
    // prompt stays closed while acceleration remains UNDECIDED.
    var showDialog by rememberSaveable { mutableStateOf(false) }

    // Because acceleration is collected as state, a change away from UNDECIDED recomposes into
    // this branch and starts the check.
    if (acceleration != GitHubAcceleration.UNDECIDED) {
        // The Unit key runs the effect once per entry into this branch. Switching between ENABLED
        // and DISABLED afterwards does not rerun it.
        LaunchedEffect(Unit) {
            controller.checkOnLaunch()
        }
    } else if (!showDialog) {
        // Dismissing by back press or an outside tap only hides the dialog. No choice is stored,
        // so no update check runs.
        AlertDialog(
            onDismissRequest = { showDialog = true },
            confirmButton = {
                TextButton(
                    onClick = {
                        controller.setAcceleration(GitHubAcceleration.ENABLED)
                    },
                ) {
                    // The "Yes" choice stores ENABLED.
                    Text("是", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        controller.setAcceleration(GitHubAcceleration.DISABLED)
                    },
                ) {
                    // The "No" choice stores DISABLED.
                    Text("否")
                }
            },
            icon = {
                Icon(Icons.Filled.Info, contentDescription = null)
            },
            title = {
                Text("使用 GitHub 镜像加速检查更新？")
            },
            text = {
                Text("""
                    | GitHub 镜像加速将向第三方服务发送更新请求。
                    | 因国内设备收到大洋彼岸网络请求的延迟通常被 GFW 卡的延迟更大，因此
                    | 国内版默认启用该选项以加速更新检查。
                    |
                    | 在此感谢 https://hub.gitmirror.com/ 的服务。
                    | 如果您不希望检查更新的请求被镜像，可以以后在软件内"设置"中关闭此选项。
                    """.trimMargin()
                )
            },
        )
    }
}
