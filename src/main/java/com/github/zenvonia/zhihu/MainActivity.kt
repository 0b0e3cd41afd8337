package com.github.zenvonia.zhihu

import android.os.Bundle
import android.view.KeyEvent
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
import com.github.zenvonia.zhihu.ui.components.PREF_VOLUME_KEY_PAGE_TURN
import com.github.zenvonia.zhihu.ui.components.PageTurnCommand
import com.github.zenvonia.zhihu.ui.components.PageTurnDispatcher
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

    /**
     * With the "volume-key page turn" setting on, volume down turns the open page down and volume up
     * turns it up; with no page-turn target on screen the keys change the volume as usual.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val command = when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN -> PageTurnCommand.PageDown
            KeyEvent.KEYCODE_VOLUME_UP -> PageTurnCommand.PageUp
            else -> null
        }
        if (command != null && get<SettingsStore>().getBoolean(PREF_VOLUME_KEY_PAGE_TURN, false) &&
            get<PageTurnDispatcher>().dispatch(command)
        ) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /** Opens [destination] from the article overlay, which sits on the same back stack. */
    fun navigateIn(destination: NavDestination) {
        navigate(destination)
    }
}
