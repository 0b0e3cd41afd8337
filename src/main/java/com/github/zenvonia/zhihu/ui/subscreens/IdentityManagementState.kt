/*
 * Immutable snapshot of the account management screen, replaced through copy on each change.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import com.github.zenvonia.zhihu.account.ZhihuIdentityAccount

data class IdentityManagementState(
    val accounts: List<ZhihuIdentityAccount> = emptyList(),
    val currentAccountId: String = "",
    val loading: Boolean = false,
    val switchingToAccountId: String? = null,
    val creating: Boolean = false,
    val errorMessage: String? = null,
) {
    val busy: Boolean
        get() = loading || switchingToAccountId != null || creating

    /**
     * True only with zero or one account, where at least one has canCreateSubAccount set and
     * control status 0; an empty list gives false.
     */
    val canCreateSubAccount: Boolean
        get() = accounts.size < 2 &&
            accounts.any { account -> account.canCreateSubAccount && account.subAccountControlStatus == 0 }
}
