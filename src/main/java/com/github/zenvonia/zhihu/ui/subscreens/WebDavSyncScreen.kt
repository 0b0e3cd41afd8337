/*
 * The WebDAV sync screen: three text fields for the server address, user name and password, and
 * buttons to save, test the connection, back up or restore. The fields start from the view model's
 * saved config and then live only in this composition. Test, backup and restore all go through
 * act, which saves the current field values before launching the model's suspend action. Those
 * three buttons are disabled while the model is busy, and the model's message, if any, is shown
 * last.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.viewmodel.WebDavConfig
import com.github.zenvonia.zhihu.viewmodel.WebDavSyncViewModel
import kotlinx.coroutines.launch
import org.koin.compose.getKoin

/**
 * WebDAV sync: the server's address, user name and password (saved to webdav.json), and backing the
 * blocklist up to it or restoring it from there.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WebDavSyncScreen() {
    val koin = getKoin()
    // viewModel keeps one model for this screen across recomposition and configuration changes.
    // The factory runs only when none exists yet, and takes its three dependencies from Koin.
    val model: WebDavSyncViewModel = viewModel { WebDavSyncViewModel(koin.get(), koin.get(), koin.get()) }
    val navigator = LocalNavigator.current
    val scope = rememberCoroutineScope()
    // Seeded from the saved config only when first remembered; later config changes in the model
    // do not overwrite what the user typed.
    var url by remember { mutableStateOf(model.config.url) }
    var username by remember { mutableStateOf(model.config.username) }
    var password by remember { mutableStateOf(model.config.password) }
    // Each action runs with what the fields show, saved first.
    fun act(action: suspend WebDavSyncViewModel.() -> Unit) {
        // Only the address is trimmed; user name and password are saved exactly as typed.
        model.save(WebDavConfig(url.trim(), username, password))
        // The action runs in the screen's coroutine scope, so it is cancelled if the screen leaves
        // composition.
        scope.launch { model.action() }
    }

    Column(Modifier.fillMaxSize().testTag("webdav_sync")) {
        TopAppBar(
            title = { Text("WebDAV 同步") },
            navigationIcon = {
                IconButton(onClick = { navigator.onNavigateBack() }) {
                    Icon(AppIcons.ArrowBack, contentDescription = "返回")
                }
            },
        )
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(
                value = url,
                onValueChange = { url = it },
                label = { Text("WebDAV 地址") },
                placeholder = { Text("https://dav.example.com/dav/") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("webdav_url"),
            )
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                label = { Text("用户名") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("webdav_username"),
            )
            // The mask changes only what is drawn; the field's value and the saved config hold the
            // plain text.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("密码") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth().testTag("webdav_password"),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Saves directly without act. It stays enabled while the model is busy, unlike the
                // three action buttons.
                OutlinedButton(
                    onClick = { model.save(WebDavConfig(url.trim(), username, password)) },
                    modifier = Modifier.testTag("webdav_save"),
                ) { Text("保存") }
                OutlinedButton(
                    onClick = { act { testConnection() } },
                    enabled = !model.isBusy,
                    modifier = Modifier.testTag("webdav_test"),
                ) { Text("测试连接") }
            }
            Text("备份内容：屏蔽词、NLP 屏蔽词、屏蔽用户、屏蔽提问者和屏蔽话题", style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = { act { backup() } },
                    enabled = !model.isBusy,
                    modifier = Modifier.testTag("webdav_backup"),
                ) {
                    Icon(AppIcons.CloudUpload, contentDescription = null)
                    Text("备份", Modifier.padding(start = 8.dp))
                }
                Button(
                    onClick = { act { restore() } },
                    enabled = !model.isBusy,
                    modifier = Modifier.testTag("webdav_restore"),
                ) {
                    Icon(AppIcons.CloudDownload, contentDescription = null)
                    Text("恢复", Modifier.padding(start = 8.dp))
                }
            }
            // Nothing is drawn while the model has no message.
            model.message?.let { Text(it, Modifier.testTag("webdav_message")) }
        }
    }
}
