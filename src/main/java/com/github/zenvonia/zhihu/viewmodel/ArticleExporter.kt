package com.github.zenvonia.zhihu.viewmodel

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsBytes
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.File
import kotlin.io.encoding.Base64

/**
 * Saves answers and articles outside the app: as an HTML page that needs no network (its images
 * inlined) in Downloads, or as a JPEG in the pictures collection.
 */
class ArticleExporter(private val activity: Activity) {
    /** Before Android 10 writing to shared storage needs a permission the user has not granted yet. */
    val needsStoragePermission: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED

    fun requestStoragePermission() {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
    }

    /**
     * A whole page: title, author and counts, the body with each image that could be fetched as a
     * data URI, and with [includeAppAttribution] a line naming the app.
     */
    suspend fun buildOfflineArticleExportHtml(
        source: ArticleViewModel.CachedAnswerContent,
        includeAppAttribution: Boolean,
        httpClient: HttpClient,
    ): String {
        val attribution = if (includeAppAttribution) {
            "<footer><p>导出自 ${escape(activity.applicationInfo.loadLabel(activity.packageManager).toString())}</p></footer>"
        } else {
            ""
        }
        return page(source.title, section(source, httpClient) + attribution)
    }

    /** One page holding each of [sources] in turn, under [title]. */
    suspend fun buildOfflineCollectionExportHtml(
        title: String,
        sources: List<ArticleViewModel.CachedAnswerContent>,
        httpClient: HttpClient,
    ): String = page(title, sources.map { section(it, httpClient) }.joinToString("\n<hr>\n"))

    private fun page(title: String, body: String) = """<!DOCTYPE html>
        |<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">
        |<title>${escape(title)}</title></head>
        |<body>$body</body></html>
        |""".trimMargin()

    private suspend fun section(source: ArticleViewModel.CachedAnswerContent, httpClient: HttpClient): String {
        var body = source.content
        Regex("""<img\b[^>]*?\bsrc="([^"]+)"""").findAll(source.content).map { it.groupValues[1] }.toSet().forEach { url ->
            val inlined = runCatching {
                val response = httpClient.get(url.replace("&amp;", "&"))
                if (!response.status.isSuccess()) return@runCatching null
                "data:${response.contentType()?.withoutParameters() ?: "image/jpeg"};base64," +
                    Base64.encode(response.bodyAsBytes())
            }.getOrNull()
            if (inlined != null) body = body.replace("\"$url\"", "\"$inlined\"")
        }
        return "<section><h1>${escape(source.title)}</h1>\n" +
            "<p>${escape(source.authorName)} · ${source.voteUpCount} 赞同 · ${source.commentCount} 评论</p>\n" +
            "<article>$body</article></section>"
    }

    /** Writes [html] as [name] in the Downloads folder and returns the file's path. */
    fun saveHtmlToDownloads(name: String, html: String): String {
        val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        directory.mkdirs()
        val file = File(directory, name)
        file.writeText(html)
        return file.absolutePath
    }

    /** Adds [bitmap] as a JPEG named [name] to the pictures collection. */
    fun saveImageToMediaStore(name: String, bitmap: Bitmap) {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }
        val resolver = activity.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: error("无法保存图片")
        resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            ?: error("无法保存图片")
    }

    private fun escape(text: String) =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
