/*
 * Serializable, argument-free singleton NavDestination used as the MainTabs navigation target.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data object MainTabs : NavDestination
