/*
 * Wraps content in a Material expressive theme built from ThemeManager settings. With dynamic
 * color on, the platform scheme is used; when that yields null or dynamic color is off, a scheme
 * generated from the custom seed color is used instead. Either way, background and surface are
 * replaced by the user's background color.
 */
package com.github.zenvonia.zhihu.theme

import androidx.compose.material3.MaterialExpressiveTheme
import androidx.compose.material3.MotionScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.materialkolor.dynamicColorScheme
import com.materialkolor.dynamiccolor.ColorSpec

@Composable
fun ZhihuTheme(content: @Composable () -> Unit) {
    val darkTheme = ThemeManager.isDarkTheme()
    val customColor = ThemeManager.customColor
    val dynamicColorScheme = if (ThemeManager.useDynamicColor) {
        platformDynamicColorScheme(darkTheme)
    } else {
        null
    }
    // Keyed on seed and darkness, so the scheme is regenerated only when either changes; it is
    // built even when the dynamic scheme wins.
    val colorScheme = remember(customColor, darkTheme) {
        dynamicColorScheme(
            seedColor = customColor,
            isDark = darkTheme,
            specVersion = ColorSpec.SpecVersion.SPEC_2025,
        )
    }
    val backgroundColor = ThemeManager.getBackgroundColor()
    // With default settings in dark mode, background and surface both become 0xFF121212.
    val finalColorScheme = (dynamicColorScheme ?: colorScheme).copy(
        background = backgroundColor,
        surface = backgroundColor
    )

    PlatformSystemBarEffect(darkTheme)

    MaterialExpressiveTheme(
        colorScheme = finalColorScheme,
        motionScheme = MotionScheme.expressive(),
        typography = typography,
        content = content,
    )
}
