package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

/**
 * The home tab: the recommendation feed.
 */
@Serializable
data object Home : TopLevelDestination {
    /**
     * This literal is not derived from the class name, so keep the two equal by hand.
     */
    override val name: String get() = "Home"
}
