/*
 * Provides theme settings to Compose. A state holding a ThemeSnapshot is created lazily on first
 * read, and a key-change listener re-reads the whole snapshot whenever a theme key changes, so
 * composables reading through current recompose. The store is fetched from Koin, so Koin must be
 * started before any property is read.
 */
package com.github.zenvonia.zhihu.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import com.github.zenvonia.zhihu.platform.SettingsStore
import org.koin.mp.KoinPlatform

/**
 * SYSTEM defers to the given flag, for example SYSTEM with systemDarkTheme true gives true.
 */
fun resolveDarkTheme(themeMode: ThemeMode, systemDarkTheme: Boolean): Boolean =
    when (themeMode) {
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
        ThemeMode.SYSTEM -> systemDarkTheme
    }

/**
 * The user's theme settings, read from the Koin [SettingsStore] on first use under the
 * [ThemeSnapshot] property names. Later changes to those keys update it, and so recompose readers.
 */
object ThemeManager {
    /**
     * Must match the keys read in readSnapshot; changes to any other key are ignored.
     */
    private val themeKeys =
        setOf("useDynamicColor", "customColor", "backgroundColorLight", "backgroundColorDark", "themeMode")

    private val settings: SettingsStore by lazy { KoinPlatform.getKoin().get<SettingsStore>() }

    /**
     * The listener is registered once, on the first access to current.
     */
    private val snapshot = lazy {
        mutableStateOf(readSnapshot()).also { state ->
            // Never closed: the object lives as long as the process.
            settings.observeKeyChanges { key ->
                if (key in themeKeys) state.value = readSnapshot()
            }
        }
    }

    private val current: ThemeSnapshot get() = snapshot.value.value

    val useDynamicColor: Boolean get() = current.useDynamicColor

    val customColor: Color get() = Color(current.customColor)

    /**
     * Composable because isSystemInDarkTheme reads the platform configuration.
     */
    @Composable
    fun isDarkTheme(): Boolean = resolveDarkTheme(current.themeMode, isSystemInDarkTheme())

    /**
     * Dark resolution picks backgroundColorDark; otherwise backgroundColorLight applies.
     */
    @Composable
    fun getBackgroundColor(): Color =
        Color(if (isDarkTheme()) current.backgroundColorDark else current.backgroundColorLight)

    private fun readSnapshot(): ThemeSnapshot {
        val defaults = ThemeSnapshot()
        return ThemeSnapshot(
            useDynamicColor = settings.getBoolean("useDynamicColor", defaults.useDynamicColor),
            customColor = settings.getInt("customColor", defaults.customColor),
            backgroundColorLight = settings.getInt("backgroundColorLight", defaults.backgroundColorLight),
            backgroundColorDark = settings.getInt("backgroundColorDark", defaults.backgroundColorDark),
            themeMode = ThemeMode.entries.firstOrNull {
                // A stored name matching no entry falls back to the default SYSTEM.
                it.name == settings.getString("themeMode", defaults.themeMode.name)
            } ?: defaults.themeMode,
        )
    }
}
