/*
 * Serializable WebDAV connection settings; every field defaults to empty, so WebDavConfig() needs
 * no arguments.
 */
package com.github.zenvonia.zhihu.viewmodel

import kotlinx.serialization.Serializable

@Serializable
data class WebDavConfig(
    val url: String = "",
    val username: String = "",
    val password: String = "",
)
