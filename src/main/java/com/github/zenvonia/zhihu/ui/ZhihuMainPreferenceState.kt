package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.ui.subscreens.CreationEntryPosition
import org.koin.compose.koinInject

/**
 * The main screen's settings, read once into [snapshot] and again on each [reload].
 */
class ZhihuMainPreferenceState(private val settings: SettingsStore) {
    internal var snapshot: ZhihuMainPreferenceSnapshot by mutableStateOf(load())
        private set

    /** The listed tabs the user keeps in the bottom bar, in bottom-bar order. */
    internal val mainTabPages: List<MainTabPage>
        get() = snapshot.selectedBottomBarItemKeys.mapNotNull { key ->
            allMainTabPages.firstOrNull { it.bottomDestination.name == key }
        }

    fun reload() {
        // An equal snapshot is not written, so nothing recomposes when no setting changed.
        val loaded = load()
        if (loaded != snapshot) snapshot = loaded
    }

    private fun load(): ZhihuMainPreferenceSnapshot {
        // A comma-separated list of tab names; unset means every listed tab.
        val storedKeys = settings.getString(BOTTOM_BAR_ITEMS_KEY, "")
            .split(',')
            .map { it.trim() }
            .filter { key -> allMainTabPages.any { it.bottomDestination.name == key } }
        val keys = storedKeys.ifEmpty { allMainTabPages.map { it.bottomDestination.name } }
        val startName = settings.getString(START_DESTINATION_KEY, defaultStartDestination.name)
        val startDestination = allMainTabPages
            .firstOrNull { it.bottomDestination.name == startName && startName in keys }
            ?.bottomDestination
            ?: allMainTabPages.firstOrNull { it.bottomDestination.name in keys }?.bottomDestination
            ?: defaultStartDestination
        return ZhihuMainPreferenceSnapshot(
            duo3HomeAccount = settings.getBoolean("duo3HomeAccount", false),
            tapToScrollToTopEnabled = settings.getBoolean("tapToScrollToTop", true),
            autoHideBottomBar = settings.getBoolean("autoHideBottomBar", false),
            collectionDirectBrowseEnabled = settings.getBoolean("collectionDirectBrowse", false),
            landscapeListDetailEnabled = settings.getBoolean("landscapeListDetail", true),
            selectedBottomBarItemKeys = keys,
            startDestination = startDestination,
            creationEntryPosition = CreationEntryPosition.fromKey(settings.getString(CREATION_ENTRY_POSITION_KEY, "")),
        )
    }

    companion object {
        const val BOTTOM_BAR_ITEMS_KEY = "bottomBarItems"
        const val START_DESTINATION_KEY = "startDestination"
        const val CREATION_ENTRY_POSITION_KEY = "creationEntryPosition"
    }
}

/** The main screen's settings over the app's [SettingsStore]. */
@Composable
fun rememberAndroidZhihuMainPreferenceState(): ZhihuMainPreferenceState {
    val settings: SettingsStore = koinInject()
    return remember(settings) { ZhihuMainPreferenceState(settings) }
}
