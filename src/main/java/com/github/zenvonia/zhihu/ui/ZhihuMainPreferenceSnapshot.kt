/*
 * Groups the main screen's preference values into one immutable data class, so two snapshots with
 * the same toggles, bottom-bar item keys, start destination and creation entry position compare
 * equal.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.navigation.TopLevelDestination
import com.github.zenvonia.zhihu.ui.subscreens.CreationEntryPosition

internal data class ZhihuMainPreferenceSnapshot(
    val duo3HomeAccount: Boolean,
    val tapToScrollToTopEnabled: Boolean,
    val autoHideBottomBar: Boolean,
    val collectionDirectBrowseEnabled: Boolean,
    val landscapeListDetailEnabled: Boolean,
    val selectedBottomBarItemKeys: List<String>,
    val startDestination: TopLevelDestination,
    val creationEntryPosition: CreationEntryPosition,
)
