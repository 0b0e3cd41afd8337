/*
 * Writes a bitmap into the shared media store as a JPEG. A row is inserted first, then the image
 * is compressed into that row's output stream, and a failed write removes the row again.
 */
package com.github.zenvonia.zhihu.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/**
 * Saves [bitmap] as a JPEG named [fileName] in the shared Pictures/Zhihu folder, where the gallery
 * finds it. Blocks; throws when the image can't be written.
 */
fun saveBitmapToGallery(context: Context, fileName: String, bitmap: Bitmap) {
    val resolver = context.contentResolver
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
    }
    // From Android Q the folder is given as a relative path. Older versions need the absolute file
    // path in DATA, so the folder is created first.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/Zhihu")
    } else {
        @Suppress("DEPRECATION")
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zhihu").apply { mkdirs() }
        @Suppress("DEPRECATION")
        values.put(MediaStore.Images.Media.DATA, File(dir, fileName).path)
    }
    val uri = checkNotNull(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)) { "无法创建图片文件" }
    try {
        checkNotNull(resolver.openOutputStream(uri)) { "无法写入图片文件" }.use { out ->
            check(bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) { "图片编码失败" }
        }
    } catch (e: Exception) {
        // Deleting the inserted row on any failure keeps an empty entry out of the gallery before
        // the exception reaches the caller.
        resolver.delete(uri, null, null)
        throw e
    }
}
