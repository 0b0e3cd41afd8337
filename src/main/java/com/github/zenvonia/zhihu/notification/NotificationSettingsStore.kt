package com.github.zenvonia.zhihu.notification

import android.content.Context

/**
 * Where the notification settings are kept: which kinds of notification (timeline entries such as
 * "comment" or "invite") the notification list shows and counts as unread. All are shown until
 * turned off.
 */
interface NotificationSettingsStore {
    fun isEntryShown(entryName: String): Boolean

    fun setEntryShown(entryName: String, shown: Boolean)
}

/** The settings in the app's "notification_settings" shared preferences, so they outlive the process. */
class AndroidNotificationSettingsStore(private val context: Context) : NotificationSettingsStore {
    private val preferences = context.getSharedPreferences("notification_settings", Context.MODE_PRIVATE)

    override fun isEntryShown(entryName: String): Boolean = preferences.getBoolean("show_$entryName", true)

    override fun setEntryShown(entryName: String, shown: Boolean) {
        preferences.edit().putBoolean("show_$entryName", shown).apply()
    }
}
