/*
 * Streams an HTTP response straight into a new media store entry and reports success or failure to
 * the user as a short message. The whole transfer runs on the IO dispatcher, and the success
 * message is sent after it returns.
 */
package com.github.zenvonia.zhihu.video

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.github.zenvonia.zhihu.platform.UserMessageSink
import io.ktor.client.HttpClient
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.isSuccess
import io.ktor.utils.io.jvm.javaio.toInputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Downloads the stream at [playUrl] into the shared Movies/Zhihu folder as [fileName], telling the
 * user how it went.
 */
internal suspend fun downloadVideo(
    userMessages: UserMessageSink,
    client: HttpClient,
    playUrl: String,
    fileName: String,
    context: Context,
) {
    try {
        withContext(Dispatchers.IO) {
            // Execute with a block keeps the response open until its body has been copied into the
            // file.
            client.prepareGet(playUrl).execute { response ->
                check(response.status.isSuccess()) { "HTTP ${response.status.value}" }
                val resolver = context.applicationContext.contentResolver
                val values = ContentValues().apply {
                    put(MediaStore.Video.Media.DISPLAY_NAME, fileName)
                    // The MIME type is Content-Type without parameters, so "video/mp4; charset=x"
                    // gives "video/mp4". With no header, no type is set.
                    response.headers["Content-Type"]?.let { put(MediaStore.Video.Media.MIME_TYPE, it.substringBefore(';')) }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Video.Media.RELATIVE_PATH, "${Environment.DIRECTORY_MOVIES}/Zhihu")
                } else {
                    @Suppress("DEPRECATION")
                    val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Zhihu").apply { mkdirs() }
                    @Suppress("DEPRECATION")
                    values.put(MediaStore.Video.Media.DATA, File(dir, fileName).path)
                }
                val uri = checkNotNull(resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)) { "无法创建文件" }
                try {
                    checkNotNull(resolver.openOutputStream(uri)) { "无法写入文件" }.use { out ->
                        response.bodyAsChannel().toInputStream().copyTo(out)
                    }
                } catch (e: Exception) {
                    // A failed copy deletes the inserted entry so no partial video stays in the
                    // gallery, then rethrows to the outer handler.
                    resolver.delete(uri, null, null)
                    throw e
                }
            }
        }
        userMessages.showShortMessage("视频已保存到 Movies/Zhihu")
    } catch (e: CancellationException) {
        // Cancellation is rethrown so a cancelled coroutine ends without showing a failure
        // message.
        throw e
    } catch (e: Exception) {
        userMessages.showShortMessage("下载失败: ${e.message}")
    }
}
