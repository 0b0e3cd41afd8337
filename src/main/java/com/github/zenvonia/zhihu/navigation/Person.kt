package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

/**
 * A person's page. urlToken may be empty, and then the member endpoints are addressed by id.
 */
@Serializable
data class Person(
    val id: String,
    val urlToken: String = "",
    val name: String = "",
) : NavDestination {
    val userTokenOrId: String
        get() = urlToken.ifEmpty { id }
}
