package com.github.zenvonia.zhihu.theme

/**
 * Only SYSTEM reads the OS flag. LIGHT and DARK ignore it.
 */
fun resolveDarkTheme(themeMode: ThemeMode, systemDarkTheme: Boolean): Boolean =
    when (themeMode) {
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
        ThemeMode.SYSTEM -> systemDarkTheme
    }
