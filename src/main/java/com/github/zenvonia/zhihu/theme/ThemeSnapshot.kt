/*
 * Immutable theme settings with colors as ARGB Ints; defaults apply when stored keys are absent.
 */
package com.github.zenvonia.zhihu.theme

data class ThemeSnapshot(
    val useDynamicColor: Boolean = true,
    val customColor: Int = 0xFF2196F3.toInt(),
    val backgroundColorLight: Int = 0xFFFFFFFF.toInt(),
    val backgroundColorDark: Int = 0xFF121212.toInt(),
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
)
