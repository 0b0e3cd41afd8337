package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

/**
 * id is the member's hash id; urlToken is the readable token in profile URLs.
 */
@Serializable
data class Person(val id: String, val urlToken: String = "", val name: String = "") : NavDestination {
    /**
     * The token when known, else the id; the members API takes either.
     */
    val userTokenOrId: String
        get() = urlToken.ifEmpty { id }
}
