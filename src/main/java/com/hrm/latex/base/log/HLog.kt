package com.hrm.latex.base.log

import android.util.Log

/** Logging for the formula renderer. */
object HLog {
    fun e(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}
