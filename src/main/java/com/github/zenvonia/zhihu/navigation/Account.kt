/*
 * Defines Account as a top-level destination and nests serializable destinations for its settings
 * screens inside it. Being @Serializable lets kotlinx.serialization encode each one; only the
 * three settings classes carry a field.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data object Account : TopLevelDestination {
    override val name: String
        get() = "Account"

    @Serializable
    data class RecommendSettings(val setting: String = "") : NavDestination {
        @Serializable
        data object Blocklist : NavDestination

        @Serializable
        data object BlockedFeedHistory : NavDestination
    }

    @Serializable
    data class AppearanceSettings(val setting: String = "") : NavDestination

    @Serializable
    data class SystemAndUpdateSettings(val setting: String = "") : NavDestination

    @Serializable
    data object OpenSourceLicenses : NavDestination

    @Serializable
    data object ReadingSettings : NavDestination

    @Serializable
    data object IdentityManagement : NavDestination

    @Serializable
    data object WebDavSync : NavDestination

    @Serializable
    data object SettingsSearch : NavDestination

    @Serializable
    data object DeveloperSettings : NavDestination {
        @Serializable
        data object ColorScheme : NavDestination
    }
}
