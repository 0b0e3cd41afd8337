package com.github.zenvonia.zhihu

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.github.zenvonia.zhihu.account.ZhihuAccountStore
import com.github.zenvonia.zhihu.navigation.MainTabs
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.navigation.TopLevelDestination
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.theme.ZhihuTheme
import com.github.zenvonia.zhihu.ui.AndroidZhihuMain
import com.github.zenvonia.zhihu.ui.accountSettingsAccountStateReader
import com.github.zenvonia.zhihu.ui.collectLoginNavigationRequests
import com.github.zenvonia.zhihu.update.UpdateOnLaunch
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import io.ktor.client.HttpClient
import org.koin.android.ext.android.get

/**
 * The launcher activity: hosts [AndroidZhihuMain] and routes navigation requests to its NavHost.
 */
class MainActivity : ComponentActivity() {
    private lateinit var navController: NavHostController

    // A tab asked for by navigate, shown by the main pager and then consumed.
    private var pendingMainTabTarget by mutableStateOf<TopLevelDestination?>(null)

    /** The open-from key of the tab now shown. */
    var currentMainTabOpenFrom: String = ""
        private set

    /** The signed-in account's client, read anew so a login or logout takes effect. */
    val httpClient: HttpClient
        get() = get<ZhihuApiEnvironment>().httpClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val navController = rememberNavController()
            this.navController = navController
            ZhihuTheme {
                AndroidZhihuMain(navController)
                UpdateOnLaunch()
            }
            // Login requests (requestLoginNavigation) open the Login screen on this NavHost.
            LaunchedEffect(navController) {
                collectLoginNavigationRequests(
                    navController,
                    get<ZhihuAccountStore>().accountSettingsAccountStateReader(),
                    get<SettingsStore>(),
                )
            }
        }
    }

    fun getMainTabNavigationTarget(): TopLevelDestination? = pendingMainTabTarget

    fun consumeMainTabNavigationTarget(destination: TopLevelDestination) {
        // A newer target asked for meanwhile stays pending.
        if (pendingMainTabTarget == destination) pendingMainTabTarget = null
    }

    fun setCurrentMainTabOpenFrom(openFrom: String) {
        currentMainTabOpenFrom = openFrom
    }

    /** A top-level destination returns to the main tabs and shows its tab; any other is pushed. */
    fun navigate(destination: NavDestination) {
        if (destination is TopLevelDestination) {
            pendingMainTabTarget = destination
            navController.popBackStack(MainTabs, inclusive = false)
        } else {
            navController.navigate(destination)
        }
    }

    /** Opens [destination] from the article overlay, which sits on the same back stack. */
    fun navigateIn(destination: NavDestination) {
        navigate(destination)
    }
}
