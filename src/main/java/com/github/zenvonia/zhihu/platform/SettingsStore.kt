package com.github.zenvonia.zhihu.platform

import android.content.Context
import android.content.SharedPreferences

/**
 * Key-value user settings. A getter returns [default] when the key has never been stored.
 */
interface SettingsStore {
    fun getBoolean(key: String, default: Boolean): Boolean

    fun getInt(key: String, default: Int): Int

    fun putInt(key: String, value: Int)

    fun getLong(key: String, default: Long): Long

    fun getFloat(key: String, default: Float): Float

    fun getString(key: String, default: String): String

    fun putFloat(key: String, value: Float)

    fun putBoolean(key: String, value: Boolean)

    fun putString(key: String, value: String)

    /**
     * Calls [onChange] with the key of every later change until the returned handle is closed.
     */
    fun observeKeyChanges(onChange: (String) -> Unit): AutoCloseable
}

/**
 * The app's default shared preferences file as a [SettingsStore].
 */
fun Context.androidSettingsStore(): SettingsStore =
    SharedPreferencesSettingsStore(
        applicationContext.getSharedPreferences("${packageName}_preferences", Context.MODE_PRIVATE),
    )

private class SharedPreferencesSettingsStore(
    private val preferences: SharedPreferences,
) : SettingsStore {
    // SharedPreferences holds its listeners weakly, so open subscriptions are kept here.
    private val listeners = mutableSetOf<SharedPreferences.OnSharedPreferenceChangeListener>()

    override fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    override fun getInt(key: String, default: Int): Int = preferences.getInt(key, default)

    override fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    override fun getLong(key: String, default: Long): Long = preferences.getLong(key, default)

    override fun getFloat(key: String, default: Float): Float = preferences.getFloat(key, default)

    override fun getString(key: String, default: String): String = preferences.getString(key, default) ?: default

    override fun putFloat(key: String, value: Float) {
        preferences.edit().putFloat(key, value).apply()
    }

    override fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    override fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    override fun observeKeyChanges(onChange: (String) -> Unit): AutoCloseable {
        // The key is null when the whole file is cleared; no single key is reported then.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key != null) onChange(key)
        }
        synchronized(listeners) { listeners += listener }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        return AutoCloseable {
            preferences.unregisterOnSharedPreferenceChangeListener(listener)
            synchronized(listeners) { listeners -= listener }
        }
    }
}
