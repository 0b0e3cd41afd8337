package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

/**
 * Sealed interface for all navigation destinations.
 */
@Serializable
sealed interface NavDestination
