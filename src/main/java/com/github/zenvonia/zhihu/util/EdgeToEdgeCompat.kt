/*
 * Enables edge-to-edge drawing for an activity, then turns off system-bar contrast scrims where
 * the platform supports it.
 */
package com.github.zenvonia.zhihu.util

import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge

fun ComponentActivity.enableEdgeToEdgeCompat() {
    enableEdgeToEdge()
    // These contrast-enforcement window properties exist only from API 29, so older devices skip
    // them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // 关闭系统栏的对比度强制
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = false
    }
}
