/*
 * SYSTEM follows the platform's dark-mode setting instead of forcing one.
 */
package com.github.zenvonia.zhihu.theme

enum class ThemeMode {
    LIGHT,
    DARK,
    SYSTEM,
}
