/*
 * Serializable navigation destination for one pin, identified by Long id.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data class Pin(val id: Long) : NavDestination
