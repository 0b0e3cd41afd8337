/*
 * Serializable navigation routes grouped under one object, with nested destinations carrying their
 * arguments as constructor fields.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data object Notification : NavDestination {
    @Serializable
    data object Invitations : NavDestination

    @Serializable
    data class Entry(val entryName: String, val title: String) : NavDestination

    @Serializable
    data class Message(val peerId: String, val name: String = "", val avatarUrl: String = "") : NavDestination

    @Serializable
    data class NotificationSettings(val setting: String = "") : NavDestination
}
