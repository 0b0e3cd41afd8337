/*
 * Defines the preference key string used to look up the crash-report setting.
 */
package com.github.zenvonia.zhihu.util

const val CRASH_REPORT_ENABLED_PREFERENCE_KEY = "allowCrashReport"
