/*
 * Clears an open detail on the account surface by unwinding the detail back stack to the detail
 * graph's start destination.
 */
package com.github.zenvonia.zhihu.ui

import androidx.navigation.NavHostController

internal class AccountSurfaceDetailPopper(
    private val isAccountSurface: Boolean,
    private val hasOpenDetail: Boolean,
    private val detailNavController: NavHostController,
) {
    suspend operator fun invoke() {
        if (isAccountSurface && hasOpenDetail) {
            // Because inclusive is false, the start entry itself stays on the stack.
            detailNavController.popBackStack(
                detailNavController.graph.startDestinationId,
                inclusive = false,
            )
        }
    }
}
