package com.hrm.codehigh.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * 代码主题的 CompositionLocal。
 *
 * 设置方式：
 * ```kotlin
 * CompositionLocalProvider(LocalCodeTheme provides GithubLightTheme) {
 *     // 代码内容
 * }
 * ```
 * 默认值为 [OneDarkProTheme]。
 */
public val LocalCodeTheme: ProvidableCompositionLocal<CodeTheme> = staticCompositionLocalOf { OneDarkProTheme }
