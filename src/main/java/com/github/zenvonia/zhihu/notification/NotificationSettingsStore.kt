package com.github.zenvonia.zhihu.notification

import android.content.Context

/**
 * Where the notification settings are kept.
 */
interface NotificationSettingsStore

class AndroidNotificationSettingsStore(private val context: Context) : NotificationSettingsStore
