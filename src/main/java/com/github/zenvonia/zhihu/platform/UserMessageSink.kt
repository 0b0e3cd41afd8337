package com.github.zenvonia.zhihu.platform

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * Shows short notices to the user.
 */
interface UserMessageSink {
    fun showShortMessage(message: String)

    fun showLongMessage(message: String)

    /**
     * Same as [showShortMessage].
     */
    fun showMessage(message: String) = showShortMessage(message)
}

/**
 * A [UserMessageSink] that shows toasts. It may be called from any thread.
 */
fun Context.androidUserMessageSink(): UserMessageSink = ToastMessageSink(applicationContext)

@Composable
fun rememberUserMessageSink(): UserMessageSink {
    val context = LocalContext.current
    return remember(context) { context.androidUserMessageSink() }
}

private class ToastMessageSink(private val context: Context) : UserMessageSink {
    override fun showShortMessage(message: String) = show(message, Toast.LENGTH_SHORT)

    override fun showLongMessage(message: String) = show(message, Toast.LENGTH_LONG)

    private fun show(message: String, duration: Int) {
        val mainLooper = Looper.getMainLooper()
        if (Looper.myLooper() == mainLooper) {
            Toast.makeText(context, message, duration).show()
        } else {
            Handler(mainLooper).post { Toast.makeText(context, message, duration).show() }
        }
    }
}
