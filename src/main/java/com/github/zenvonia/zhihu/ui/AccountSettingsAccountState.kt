/*
 * Immutable account snapshot; the defaults give a logged-out account with empty name and id.
 */
package com.github.zenvonia.zhihu.ui

data class AccountSettingsAccountState(
    val login: Boolean = false,
    val hasRequiredCookie: Boolean = true,
    val username: String = "",
    val avatarUrl: String? = null,
    val id: String = "",
    val urlToken: String? = null,
)
