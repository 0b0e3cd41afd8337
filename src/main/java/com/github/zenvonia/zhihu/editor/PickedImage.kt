package com.github.zenvonia.zhihu.editor

/**
 * An image the user picked: its bytes, and its type and file name when the system knows them.
 */
class PickedImage(
    val bytes: ByteArray,
    val mimeType: String?,
    val displayName: String?,
)
