package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.toRoute
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.navigation.Pin
import com.github.zenvonia.zhihu.navigation.Question

/** The content destination [entry] shows (an answer, article, question or pin), or null. */
fun readingDestinationOrNull(entry: NavBackStackEntry?): NavDestination? {
    val destination = entry?.destination ?: return null
    return when {
        destination.hasRoute<Article>() -> entry.toRoute<Article>()
        destination.hasRoute<Question>() -> entry.toRoute<Question>()
        destination.hasRoute<Pin>() -> entry.toRoute<Pin>()
        else -> null
    }
}

/** Whether the landscape list-detail layout shows this destination in its detail pane. */
fun NavDestination.isDetailPaneDestination(): Boolean = this is Article

/**
 * Opens [destination] for the read-aloud player: in the detail pane when the list-detail layout
 * shows it there, else on the main stack. With [popCurrent] the reading entry it follows is popped
 * first, so following the queue does not pile up entries. The destination already shown is left.
 */
internal fun openReadingDestination(
    hasOpenDetail: Boolean,
    selectedContentDestination: NavDestination,
    destination: NavDestination,
    useSecondaryContentNavigation: Boolean,
    detailNavController: NavHostController,
    mainNavController: NavHostController,
    navigateContent: (NavDestination, NavHostController) -> Unit,
    navigate: (NavDestination) -> Unit,
    activeEntry: State<NavBackStackEntry?>,
    detailOwnerEntryIdState: MutableState<String?>,
    popCurrent: Boolean,
) {
    if (destination == selectedContentDestination) return
    if (useSecondaryContentNavigation && destination.isDetailPaneDestination()) {
        detailOwnerEntryIdState.value = activeEntry.value?.id
        if (popCurrent && hasOpenDetail) detailNavController.popBackStack()
        navigateContent(destination, detailNavController)
    } else {
        if (popCurrent && readingDestinationOrNull(activeEntry.value) != null) mainNavController.popBackStack()
        navigate(destination)
    }
}
