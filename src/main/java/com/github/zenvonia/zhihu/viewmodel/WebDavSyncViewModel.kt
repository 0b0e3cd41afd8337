package com.github.zenvonia.zhihu.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.github.zenvonia.zhihu.viewmodel.filter.BlocklistBackup
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import com.github.zenvonia.zhihu.viewmodel.filter.exportBlocklist
import com.github.zenvonia.zhihu.viewmodel.filter.importBlocklist
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import java.util.concurrent.CancellationException

/** The folder and file on the WebDAV server that hold the backup. */
internal const val WEBDAV_BACKUP_FOLDER = "ZhihuHyperion"
internal const val WEBDAV_BACKUP_FILE = "$WEBDAV_BACKUP_FOLDER/blocklist.json"

/**
 * The WebDAV sync screen's state: the settings kept in webdav.json, and backing the blocklist up to
 * the server and restoring it. [message] tells how the last action went.
 */
internal class WebDavSyncViewModel(
    private val configFile: WebDavConfigFile,
    private val database: ContentFilterDatabase,
    engine: HttpClientEngine,
) : ViewModel() {
    private val client = HttpClient(engine)

    var config by mutableStateOf(configFile.load())
        private set

    var message by mutableStateOf<String?>(null)
        private set

    var isBusy by mutableStateOf(false)
        private set

    fun save(newConfig: WebDavConfig) {
        configFile.save(newConfig)
        config = newConfig
    }

    suspend fun testConnection(): Boolean = run("连接成功") { it.checkAccess() }

    /** Uploads the blocklist to [WEBDAV_BACKUP_FILE]. */
    suspend fun backup(): Boolean = run("备份完成") { dav ->
        val backup = database.exportBlocklist()
        dav.ensureFolder(WEBDAV_BACKUP_FOLDER)
        dav.put(WEBDAV_BACKUP_FILE, webDavJson.encodeToString(BlocklistBackup.serializer(), backup))
    }

    /** Downloads [WEBDAV_BACKUP_FILE] and adds its blocklist to this app's. */
    suspend fun restore(): Boolean = run("恢复完成") { dav ->
        val backup = webDavJson.decodeFromString(BlocklistBackup.serializer(), dav.getText(WEBDAV_BACKUP_FILE))
        database.importBlocklist(backup)
    }

    private suspend fun run(done: String, action: suspend (WebDavClient) -> Unit): Boolean {
        if (config.url.isBlank()) {
            message = "请先填写 WebDAV 地址"
            return false
        }
        isBusy = true
        return try {
            action(WebDavClient(client, config))
            message = done
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            message = e.message ?: e.toString()
            false
        } finally {
            isBusy = false
        }
    }

    override fun onCleared() {
        client.close()
    }
}
