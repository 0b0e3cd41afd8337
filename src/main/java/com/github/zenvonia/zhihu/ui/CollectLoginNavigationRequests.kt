/*
 * Suspends while collecting the shared login navigation request flow, handing each emission to a
 * LoginNavigationCollector built from the given controller, account state and settings.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import com.github.zenvonia.zhihu.navigation.loginNavigationRequestFlow
import com.github.zenvonia.zhihu.platform.SettingsStore

internal suspend fun collectLoginNavigationRequests(
    navController: NavHostController,
    accountState: State<AccountSettingsAccountState>,
    settings: SettingsStore,
) {
    loginNavigationRequestFlow.collect(LoginNavigationCollector(navController, accountState, settings))
}
