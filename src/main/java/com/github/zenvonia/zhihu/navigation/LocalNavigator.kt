/*
 * Supplies the current Navigator to composables; reading it unprovided throws.
 */
package com.github.zenvonia.zhihu.navigation

import androidx.compose.runtime.compositionLocalOf

val LocalNavigator = compositionLocalOf<Navigator> {
    throw IllegalStateException("LocalNavigator not provided")
}
