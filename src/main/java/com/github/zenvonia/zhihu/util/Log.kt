package com.github.zenvonia.zhihu.util

/**
 * Logging for shared code; on Android it writes to logcat.
 */
object Log {
    fun e(tag: String, message: String, throwable: Throwable? = null) {
        android.util.Log.e(tag, message, throwable)
    }
}
