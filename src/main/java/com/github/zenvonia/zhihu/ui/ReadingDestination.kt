package com.github.zenvonia.zhihu.ui

import androidx.navigation.NavBackStackEntry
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
