package com.github.zenvonia.zhihu.editor

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/** Android: opens the system picker (ACTION_GET_CONTENT) for any image. */
val isImagePickerSupported: Boolean = true

@Composable
fun rememberImagePickerLauncher(onPicked: (PickedImage) -> Unit): ImagePickerLauncher {
    val context = LocalContext.current
    val resolver = context.contentResolver
    val callback = remember(resolver, onPicked) {
        { uri: Uri? ->
            val bytes = uri?.let { resolver.openInputStream(it)?.use { stream -> stream.readBytes() } }
            // A cancelled pick (null URI) or a stream that cannot be opened delivers nothing.
            if (uri != null && bytes != null) {
                onPicked(PickedImage(bytes, resolver.getType(uri), queryDisplayName(resolver.query(uri, null, null, null, null))))
            }
            Unit
        }
    }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent(), callback)
    return object : ImagePickerLauncher {
        override fun launch() = launcher.launch("image/*")
    }
}

private fun queryDisplayName(cursor: Cursor?): String? =
    cursor?.use {
        val idx = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        // A null cursor, a missing DISPLAY_NAME column (index -1) or an empty result yields null,
        // and use closes the cursor on this early return too.
        if (idx < 0 || !it.moveToFirst()) return null
        it.getString(idx)
    }
