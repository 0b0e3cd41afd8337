/*
 * Turns each emitted login request into navigation to the Login destination, unless Login is
 * already showing with no entry beneath it.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.State
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController

import com.github.zenvonia.zhihu.navigation.Login
import com.github.zenvonia.zhihu.platform.SettingsStore

import kotlinx.coroutines.flow.FlowCollector

internal class LoginNavigationCollector(
    private val navController: NavHostController,
    private val accountState: State<AccountSettingsAccountState>,
    private val settings: SettingsStore,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        val currentEntry = navController.currentBackStackEntry
        // Login on top with no previous entry means the request is already satisfied, so nothing
        // is pushed.
        if (currentEntry?.destination?.hasRoute<Login>() == true &&
            navController.previousBackStackEntry == null
        ) {
            return
        }

        navController.navigate(Login) {
            launchSingleTop = true
            // A logged-out user with loginForRecommendation on (default true) gets the back stack
            // cleared down to the graph root, keeping the root.
            if (!accountState.value.login && settings.getBoolean("loginForRecommendation", true)) {
                popUpTo(navController.graph.id) { inclusive = false }
            }
        }
    }
}
